/*
 * Drives a RecordingDevice with a TestClock set to clock strings before each arrival or departure,
 * and checks what the device derives. C counts completed departures, and B sums the union of
 * overlapping busy intervals in milliseconds. T here spans first arrival to last departure. The
 * tests also cover stop, stray departures, the Interval helpers and rejection of bad times.
 */
package com.github.miledex.metrics.impl

import java.time.format.DateTimeParseException

import com.codahale.metrics.MetricRegistry
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class RecordingDeviceTest {
  private val mr = new MetricRegistry

  private def device(): RecordingDevice with TestClock = new RecordingDevice with TestClock with Measure {
    def name = "disk"; def id = "disk-0"; def metricRegistry = mr
  }

  /**
   * Sets the clock before firing the signal so the event is stamped with that time.
   */
  private def at(d: RecordingDevice with TestClock, hms: String)(signal: RecordingDevice => Unit): Unit = {
    d.set(hms)
    signal(d)
  }

  @Test def measuresCompletionsBusyAndServiceTime(): Unit = {
    val d = device()
    at(d, "00:00:01")(_.arrival())
    at(d, "00:00:02")(_.arrival())
    at(d, "00:00:04")(_.departure())
    // overlapping jobs [1s, 4s] and [2s, 5s] merge into one busy interval
    at(d, "00:00:05")(_.departure())
    // The merged interval runs from 1s to 5s, giving 4000 ms rather than the 6000 ms of the two
    // jobs summed.
    assertEquals(4000L, d.B)
    // a disjoint job [10s, 11s] adds up
    at(d, "00:00:10")(_.arrival())
    at(d, "00:00:11")(_.departure())
    assertEquals(3L, d.C)
    // The 4000 ms already merged plus 1000 ms from the disjoint job gives 5000; T is 11s minus 1s,
    // 10000 ms.
    assertEquals(5000L, d.B)
    assertEquals(10000L, d.T)
    assertEquals("""{ "name": "disk", "id": "disk-0", "C": 3, "B": 5000, "T": 10000 }""", d.toString)
  }

  @Test def stopFlushesOnceAndStrayDepartureChangesNothing(): Unit = {
    val d = device()
    // A departure with no arrival before it leaves C and B at zero.
    at(d, "00:00:01")(_.departure())
    assertEquals((0L, 0L), (d.C, d.B))
    at(d, "00:00:02")(_.arrival())
    at(d, "00:00:05")(_.departure())
    d.stop()
    // A second stop adds nothing: one job from 2s to 5s still gives C of 1 and B of 3000.
    d.stop()
    assertEquals((1L, 3000L), (d.C, d.B))
  }

  @Test def intervalsIntersectWhenTheyTouchOrContain(): Unit = {
    // Shared endpoints count as intersecting, as does one interval containing the other in either
    // order.
    assertTrue(Interval.intersect(1, 3, 3, 5))
    assertTrue(Interval.intersect(1, 8, 2, 3))
    assertTrue(Interval.intersect(2, 3, 1, 8))
    assertFalse(Interval.intersect(1, 3, 5, 8))
    // union returns the covering span from 1 to 8 even for disjoint inputs.
    assertEquals((1L, 8L), Interval.union(1, 3, 5, 8))
  }

  @Test def malformedTimeIsRejected(): Unit = {
    // "25:61" is not a valid time of day, so set fails while parsing it.
    assertThrows(classOf[DateTimeParseException], () => TestClock().set("25:61"))
  }
}
