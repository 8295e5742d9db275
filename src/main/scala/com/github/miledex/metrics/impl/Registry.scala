/*
 * Trait with one abstract accessor for a Dropwizard Metrics MetricRegistry, which implementers
 * must supply.
 */
package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry

trait Registry {
  def metricRegistry: MetricRegistry
}
