/*
 * Immutable case class grouping a name with a metric registry and a device registry.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry
import com.github.miledex.metrics.DeviceRegistry

final case class RecordSettings(
  name: String,
  metricRegistry: MetricRegistry,
  deviceRegistry: DeviceRegistry
)
