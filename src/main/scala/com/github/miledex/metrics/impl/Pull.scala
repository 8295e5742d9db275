/*
 * A single pull event; apply[T]() hands back the same instance typed as ControlEvent[T].
 */
package com.github.miledex.metrics.impl

case object Pull extends ControlEvent[Nothing] {
  def apply[T](): ControlEvent[T] = this
}
