/*
 * Keeps devices in a concurrent map keyed by id, with lookup and name filtering over it, and
 * issues ids numbered per name from a separate counter map.
 */
package com.github.miledex.metrics

import java.util.concurrent.ConcurrentHashMap

import scala.jdk.CollectionConverters._

trait DefaultDeviceRegistry extends DeviceRegistry {
  private val devices   = new ConcurrentHashMap[String, Device]()
  private val counters  = new ConcurrentHashMap[String, Int]()

  override def add(d: Device): Unit = {
    devices.put(d.id, d)
  }

  override def get(id: String): Option[Device] =
    Option(devices.get(id))

  override def apply(id: String): Device = get(id).getOrElse(throw new RuntimeException(s"id '${id}' not found"))

  override def list(): Seq[Device] = devices.values().asScala.toSeq

  override def list(name: String): Seq[Device] = list().filter(_.name == name)

  override def nextId(name: String): String = {
    // The first merge for a name stores 1 and later ones add 1, so the calls for "disk" yield
    // "disk-0", then "disk-1".
    val n = counters.merge(name, 1, _ + _) - 1
    s"${name}-${n}"
  }
}

object DefaultDeviceRegistry extends DefaultDeviceRegistry {}
