/*
 * Requires implementers to supply a Dropwizard MetricRegistry.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry

trait Measure {
  def metricRegistry: MetricRegistry
}
