/*
 * Turns two event streams into device signals: each Push on the left stream is an arrival, each
 * Push on the right is a departure, and a finish or failure on either side calls stop. The
 * subscriptions are made in the constructor, so counting begins as soon as the device exists.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry

import io.reactivex.rxjava3.core.Observable

case class FlowDevice[T, U](
  name: String,
  id: String,
  metricRegistry: MetricRegistry,
  lhsEvents: Observable[ControlEvent[T]],
  rhsEvents: Observable[ControlEvent[U]]
) extends RecordingDevice with NanoClock with Measure {

  lhsEvents.subscribe(e => e match {
    case Push(elem) =>
      arrival()
    // Demand signals leave the counts unchanged.
    case Pull =>
    case UpstreamFinish =>
      stop()
    case UpstreamFailure =>
      stop()
    case DownstreamFinish =>
      stop()
  })

  rhsEvents.subscribe(e => e match {
    case Push(elem) =>
      departure()
    case Pull =>
    case UpstreamFinish =>
      stop()
    case UpstreamFailure =>
      stop()
    case DownstreamFinish =>
      stop()
  })
}
