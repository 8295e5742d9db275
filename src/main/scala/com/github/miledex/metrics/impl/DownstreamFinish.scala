/*
 * A single downstream-finish event whose apply() returns the same instance for any element type.
 */
package com.github.miledex.metrics.impl

case object DownstreamFinish extends ControlEvent[Nothing] {
  def apply[T](): ControlEvent[T] = this
}
