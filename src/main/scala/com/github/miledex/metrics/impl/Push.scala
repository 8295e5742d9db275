/*
 * Event carrying one stream element; covariance lets a Push[Int] serve as a ControlEvent[Any].
 */
package com.github.miledex.metrics.impl

final case class Push[+T](value: T) extends ControlEvent[T]
