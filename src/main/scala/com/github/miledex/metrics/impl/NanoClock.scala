/*
 * Backs Clock with System.nanoTime, which suits elapsed-time measurement rather than wall-clock
 * readings.
 */
package com.github.miledex.metrics.impl

trait NanoClock extends Clock {
  override def time(): Long = System.nanoTime()
}
