/*
 * Declares the registry contract; instance() returns one shared registry, while apply() builds a
 * new, separate registry on each call.
 */
package com.github.miledex.metrics

trait DeviceRegistry {
  def add(d: Device): Unit

  def get(id: String): Option[Device]

  def apply(id: String): Device

  def list(): Seq[Device]

  def list(name: String): Seq[Device]

  def nextId(name: String): String
}

object DeviceRegistry {
  def instance(): DeviceRegistry =
    DefaultDeviceRegistry

  def apply(): DeviceRegistry =
    new DefaultDeviceRegistry {}
}
