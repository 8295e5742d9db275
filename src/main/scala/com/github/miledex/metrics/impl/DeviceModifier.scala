/*
 * Mixin, limited by its self-type to Device, declaring arrival, departure and stop operations.
 */
package com.github.miledex.metrics.impl

import com.github.miledex.metrics.Device

trait DeviceModifier { this: Device =>
  def arrival(): Unit
  def departure(): Unit
  def stop(): Unit
}
