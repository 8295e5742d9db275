/*
 * Abstracts the time source as one Long reading, leaving the units to each implementation.
 */
package com.github.miledex.metrics.impl

trait Clock {
  def time(): Long
}
