/*
 * Implicit classes add withRec to Akka Stream sources, sinks and flows. Each one packs the name,
 * the metric registry, the device registry and the reuse flag into RecordParams. It then passes
 * the stage to the matching RecordShape builder, which returns a stage with the same type and
 * materialized value.
 */
package com.github.miledex.metrics

import akka.stream.scaladsl.{ Flow, Sink, Source }
import com.codahale.metrics.MetricRegistry
import com.github.miledex.metrics.impl.{ RecordParams, RecordShape }

sealed trait RecordSyntax {
  implicit final class SourceRecordSyntax[O, M](val s: Source[O, M]) {
    /**
     * When no DeviceRegistry is in implicit scope, DeviceRegistry.instance() is used, so every
     * such call shares one registry.
     */
    def withRec(
        name: String,
        isReuse: Boolean = false
    )(implicit mr: MetricRegistry, dr: DeviceRegistry = DeviceRegistry.instance()): Source[O, M] = {
      val rp = RecordParams(name, mr, dr, isReuse)
      RecordShape.buildRecordingSource(s, rp)
    }
  }

  implicit final class SinkRecordSyntax[I, M](val k: Sink[I, M]) {
    def withRec(
        name: String,
        isReuse: Boolean = false
    )(implicit mr: MetricRegistry, dr: DeviceRegistry = DeviceRegistry.instance()): Sink[I, M] = {
      val rp = RecordParams(name, mr, dr, isReuse)
      RecordShape.buildRecordingSink(k, rp)
    }
  }

  implicit final class FlowRecordSyntax[T, U, M](val f: Flow[T, U, M]) {
    def withRec(
        name: String,
        isReuse: Boolean = false
    )(implicit mr: MetricRegistry, dr: DeviceRegistry = DeviceRegistry.instance()): Flow[T, U, M] = {
      val rp = RecordParams(name, mr, dr, isReuse)
      RecordShape.buildRecordingFlow(f, rp)
    }
  }
}

object RecordSyntax extends RecordSyntax {}
