/*
 * Callbacks for an element arriving, an element departing, and tracking stopping.
 */
package com.github.miledex.metrics.impl

trait DeviceSignals {
  def arrival(): Unit
  def departure(): Unit
  def stop(): Unit
}
