/*
 * Turns a stream of control events into measurement calls: pushes mark arrivals, pulls departures,
 * and any finish or failure calls stop.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry
import io.reactivex.rxjava3.core.Observable

final case class SinkDevice[T](name: String, id: String, metricRegistry: MetricRegistry, events: Observable[ControlEvent[T]])
    extends RecordingDevice
    with NanoClock
    with Measure {
  // Subscribing in the constructor means events are handled as soon as the instance exists.
  events.subscribe((event: ControlEvent[T]) =>
    event match {
      case _: Push[_]      => arrival()
      case Pull            => departure()
      case UpstreamFinish  => stop()
      case UpstreamFailure => stop()
      case DownstreamFinish => stop()
    }
  )

}
