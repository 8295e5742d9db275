package com.github.miledex.metrics.impl

import com.codahale.metrics.MetricRegistry
import com.github.miledex.metrics.DeviceRegistry
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
  * Control for internal routines that has information about Metric and Device registries and a stream of events as Observable.
  */
sealed trait Control[T] {
  def name: String
  def metricRegistry: MetricRegistry
  def deviceRegistry: DeviceRegistry
  def events: Observable[ControlEvent[T]]
}

object Control {
  /**
   * Each call builds a new Control with its own separate event stream.
   */
  def apply[T](n: String, mr: MetricRegistry, dr: DeviceRegistry): Control[T] = new Control[T] {
    override val name: String = n
    override val metricRegistry: MetricRegistry = mr
    override def deviceRegistry: DeviceRegistry = dr
    // A PublishSubject, created once per Control and typed as Observable; subscribers get only
    // events emitted after they subscribe.
    override val events: Observable[ControlEvent[T]] = PublishSubject.create
  }
}
