/*
 * Checks the registry bookkeeping around devices. A fresh DeviceRegistry() is separate from the
 * shared instance(), and nextId numbers each prefix from zero. list filters by name, concurrent
 * nextId calls never collide, and an unknown id gives None from get but throws from apply.
 */
package com.github.miledex.metrics

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{ Await, Future }

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class DeviceRegistryTest {
  /**
   * Stub device whose counters are all zero, so these tests exercise only the registry's ids and
   * lookups.
   */
  private def device(n: String, i: String): Device = new Device {
    def name = n; def id = i; def T = 0L; def B = 0L; def C = 0L
  }

  @Test def ownRegistryKeepsItsDevicesAndCounters(): Unit = {
    val dr = DeviceRegistry()
    assertSame(DeviceRegistry.instance(), DeviceRegistry.instance())
    assertNotSame(DeviceRegistry.instance(), dr)
    assertEquals(Seq("disk-0", "disk-1", "net-0"), Seq(dr.nextId("disk"), dr.nextId("disk"), dr.nextId("net")))
    dr.add(device("disk", "disk-0"))
    dr.add(device("net", "net-0"))
    assertEquals(Seq("disk-0"), dr.list("disk").map(_.id))
    assertTrue(DeviceRegistry.instance().get("disk-0").isEmpty)
  }

  @Test def concurrentCallersGetDistinctIds(): Unit = {
    val dr  = DeviceRegistry()
    // Eight futures each draw 10000 ids, 80000 in all, so an equal distinct count shows that no
    // two calls got the same id.
    val ids = Await.result(Future.sequence(Seq.fill(8)(Future(Seq.fill(10000)(dr.nextId("disk"))))), 30.seconds).flatten
    assertEquals(80000, ids.distinct.size)
  }

  @Test def unknownIdIsEmptyOrThrows(): Unit = {
    val dr = DeviceRegistry()
    assertEquals(None, dr.get("x-0"))
    assertEquals("id 'x-0' not found", assertThrows(classOf[RuntimeException], () => dr("x-0")).getMessage)
  }
}
