/*
 * Lets a caller pin a clock's reading from a time-of-day string.
 */
package com.github.miledex.metrics.impl

trait ClockSetter {
  def set(hms: String): Unit
}
