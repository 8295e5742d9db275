/*
 * An upstream-failure event with no payload, shared as one instance across every element type T.
 */
package com.github.miledex.metrics.impl

case object UpstreamFailure extends ControlEvent[Nothing] {
  def apply[T](): ControlEvent[T] = this
}
