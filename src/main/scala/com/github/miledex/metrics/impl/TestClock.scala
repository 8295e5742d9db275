package com.github.miledex.metrics.impl

import java.time.OffsetDateTime
import java.util.concurrent.atomic.AtomicLong

// Only for testing purposes
trait TestClock extends Clock with ClockSetter {
  /**
   * Reads 0 until set is called; atomic so the value can be set and read from different threads.
   */
  private val value = new AtomicLong(0L)
  override def time(): Long = value.get()
  override def set(hms: String): Unit = {
    // the time of day is placed on a fixed date and stored as epoch millis
    val dt = OffsetDateTime.parse(s"2030-01-01T${hms}Z")
    // Milliseconds, unlike NanoClock, so expected durations in tests are in ms.
    value.set(dt.toInstant.toEpochMilli)
  }
}

object TestClock {
  def apply(): TestClock = new TestClock {}
}
