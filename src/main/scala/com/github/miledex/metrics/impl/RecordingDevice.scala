package com.github.miledex.metrics.impl

import java.util.concurrent.atomic.{AtomicLong, AtomicReference, LongAdder}
import java.util.concurrent.{PriorityBlockingQueue, TimeUnit}

import com.codahale.metrics.Gauge
import com.github.miledex.metrics.Device

/**
  * Measures device events on the queue.
  */
private[metrics] trait RecordingDevice extends Device with DeviceSignals {
  self: Clock with Measure =>

  private val firstArrival = new AtomicLong(0L)
  private val lastEvent    = new AtomicLong(0L)

  // current time interval when the device is in busy state
  private val currentInterval = new AtomicReference[(Long, Long)]((0L, 0L))

  // number of job completions
  private val completionCount = new LongAdder

  // total time when the server is in a busy state
  private val busyTotal = new LongAdder

  // arrivals, earliest first
  private val arrivals = new PriorityBlockingQueue[Long]()

  private val arrivalRate   = metricRegistry.meter(indicatorName("AR"))
  private val departureRate = metricRegistry.meter(indicatorName("DR"))
  private val serviceTime   = metricRegistry.timer(indicatorName("S"))

  metricRegistry.register(indicatorName("T"), new Gauge[Long] {
    def getValue: Long = T
  })

  metricRegistry.register(indicatorName("B"), new Gauge[Long] {
    def getValue: Long = B
  })

  metricRegistry.register(indicatorName("C"), new Gauge[Long] {
    def getValue: Long = C
  })

  def arrival(): Unit = {
    val a = self.time()

    // Zero means unset; only the first event sets it.
    firstArrival.compareAndSet(0L, a)
    lastEvent.set(a)

    arrivals.add(a)
    arrivalRate.mark()

    ()
  }

  override def departure(): Unit = {
    val b = self.time()

    firstArrival.compareAndSet(0L, b)

    // Pairs with the earliest outstanding arrival, first in first out; a departure with no
    // recorded arrival changes nothing.
    Option(arrivals.poll()).foreach { a =>
      val s = b - a

      // merge [a, b] into the current busy interval if they overlap, otherwise start a new busy interval
      val prev = currentInterval.getAndUpdate(o => {
        val (x, y) = o
        if (Interval.intersect(x, y, a, b)) {
          Interval.union(x, y, a, b)
        } else {
          (a, b)
        }
      })

      // when the previous busy interval was closed off, its length goes to the busy total
      val dB = if (Interval.intersect(prev._1, prev._2, a, b)) {
        0L
      } else {
        // length of the previous busy interval
        prev._2 - prev._1
      }

      busyTotal.add(dB)

      lastEvent.set(b)
      completionCount.increment()
      // Recorded as nanoseconds, so time() must return nanoseconds.
      serviceTime.update(s, TimeUnit.NANOSECONDS)
      departureRate.mark()
    }
    ()
  }

  def stop(): Unit = {
    // Flushes the open interval and resets it, so B does not count it twice.
    val xy = currentInterval.getAndSet((0L, 0L))

    val dB = xy._2 - xy._1
    busyTotal.add(dB)

    ()
  }

  override def T: Long = {
    val last  = lastEvent.get()
    val first = firstArrival.get()
    if (last > first) last - first else 0L
  }

  /**
   * Includes the still-open busy interval.
   */
  override def B: Long = {
    val xy = currentInterval.get()
    val dB = xy._2 - xy._1
    busyTotal.longValue() + dB
  }

  override def C: Long = completionCount.longValue()

  override def toString: String = {
    s"""{ "name": "${self.name}", "id": "${self.id}", "C": ${C}, "B": ${B}, "T": ${T} }"""
  }

  private def indicatorName(indicator: String): String = {
    s"${this.id}-${indicator}"
  }

}
