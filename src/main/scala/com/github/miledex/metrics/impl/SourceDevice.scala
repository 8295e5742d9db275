/*
 * Subscribes to the control events once, at construction, and turns each event into a recording
 * call.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry
import io.reactivex.rxjava3.core.Observable

final case class SourceDevice[T](
  name: String,
  id: String,
  metricRegistry: MetricRegistry,
  events: Observable[ControlEvent[T]]
) extends RecordingDevice
    with NanoClock
    with Measure {

  // events -> metrics
  events.subscribe((event: ControlEvent[T]) => event match {
    // A Push of any element type records a departure, and a Pull records an arrival.
    case _: Push[_]       => departure()
    case Pull             => arrival()
    // A finish or failure from upstream or downstream is handled the same way: it stops recording.
    case UpstreamFinish   => stop()
    case UpstreamFailure  => stop()
    case DownstreamFinish => stop()
  })
}
