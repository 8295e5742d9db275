/*
 * Bundles a recording's name, metric and device registries, and reuse flag.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry
import com.github.miledex.metrics.DeviceRegistry

case class RecordParams(name: String, metricRegistry: MetricRegistry, deviceRegistry: DeviceRegistry, isReuse: Boolean)
