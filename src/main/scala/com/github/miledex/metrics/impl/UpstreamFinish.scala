/*
 * A single upstream-finish event; apply() reuses this object rather than building a new one.
 */
package com.github.miledex.metrics.impl

case object UpstreamFinish extends ControlEvent[Nothing] {
  def apply[T](): ControlEvent[T] = this
}
