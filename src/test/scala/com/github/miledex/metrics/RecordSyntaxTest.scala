/*
 * Runs small Akka streams in which a Source, Flow or Sink is wrapped by withRec, then inspects the
 * device that the wrapper registers in the class-wide implicit DeviceRegistry and MetricRegistry.
 * Ids take the form kind-name-n, and C counts elements passing through. Materialized values pass
 * unchanged. isReuse keeps one device across materializations, and an upstream failure leaves a
 * reused device still counting.
 */
package com.github.miledex.metrics

import scala.concurrent.{ Await, Future }
import scala.concurrent.duration._
import scala.util.Try

import akka.actor.ActorSystem
import akka.stream.scaladsl.{ Flow, Keep, Sink, Source }
import com.codahale.metrics.MetricRegistry
import com.github.miledex.metrics.RecordSyntax._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.TestInstance.Lifecycle
import org.junit.jupiter.api.{ AfterAll, Test, TestInstance }

@TestInstance(Lifecycle.PER_CLASS)
class RecordSyntaxTest {
  implicit val system: ActorSystem = ActorSystem("record-syntax-test")
  implicit val mr: MetricRegistry  = new MetricRegistry
  /**
   * Every test picks its own device names, because this registry outlives each test and ids are
   * numbered per name.
   */
  implicit val dr: DeviceRegistry  = DeviceRegistry()

  @AfterAll def terminate(): Unit = Await.result(system.terminate(), 10.seconds)

  private def await[A](f: Future[A]): A = Await.result(f, 10.seconds)

  @Test def sourceRecordsElementsAndKeepsItsMaterializedValue(): Unit = {
    // Keep.both returns the wrapped source's "mat" alongside the Sink.seq future, showing that
    // withRec leaves the materialized value alone.
    val (mat, done) = Source(1 to 5).mapMaterializedValue(_ => "mat").withRec("src").toMat(Sink.seq)(Keep.both).run()
    assertEquals(Seq(1, 2, 3, 4, 5), await(done))
    assertEquals("mat", mat)
    assertEquals(5L, dr("source-src-0").C)
    // The device's C counter is also exposed in the MetricRegistry as a gauge named by its id plus
    // "-C".
    assertTrue(mr.getGauges.containsKey("source-src-0-C"))
  }

  @Test def sinkRecordsElementsAndKeepsItsMaterializedValue(): Unit = {
    assertEquals(Seq(1, 2, 3), await(Source(1 to 3).runWith(Sink.seq[Int].withRec("snk"))))
    assertEquals(3L, dr("sink-snk-0").C)
  }

  @Test def flowRecordsEachElementThroughIt(): Unit = {
    val out = await(Source(1 to 4).via(Flow[Int].map(identity).withRec("flw")).runWith(Sink.seq))
    assertEquals(Seq(1, 2, 3, 4), out)
    val d = dr("flow-flw-0")
    assertEquals(4L, d.C)
    assertTrue(d.B > 0 && d.T > 0)
  }

  @Test def reuseSharesOneDeviceAcrossRuns(): Unit = {
    val reused = Flow[Int].map(_ + 1).withRec("reused", isReuse = true)
    val fresh  = Flow[Int].map(_ + 1).withRec("fresh")
    // Two runs with 3 and then 4 elements: the reused flow adds both into one device (3 + 4 = 7),
    // while the fresh flow gets a new device per run, fresh-0 and fresh-1.
    for (n <- Seq(3, 4)) {
      await(Source(1 to n).via(reused).runWith(Sink.ignore))
      await(Source(1 to n).via(fresh).runWith(Sink.ignore))
    }
    assertEquals(Seq("flow-reused-0"), dr.list("reused").map(_.id))
    assertEquals(7L, dr("flow-reused-0").C)
    assertEquals(Seq("flow-fresh-0", "flow-fresh-1"), dr.list("fresh").map(_.id).sorted)
  }

  @Test def reuseKeepsSourceAndSinkOfOneNameApart(): Unit = {
    await(Source(1 to 2).withRec("both", isReuse = true).runWith(Sink.ignore))
    await(Source(1 to 3).runWith(Sink.ignore.withRec("both", isReuse = true)))
    // Source and sink share the name "both" yet get separate devices, counting 2 and 3 elements.
    assertEquals(Seq(2L, 3L), Seq(dr("source-both-0").C, dr("sink-both-0").C))
  }

  @Test def failedUpstreamStopsTheDeviceAndLeavesItRecording(): Unit = {
    val flow   = Flow[Int].map(identity).withRec("failing", isReuse = true)
    val failed = Source(1 to 3).map(i => if (i < 3) i else throw new IllegalStateException("boom")).via(flow).runWith(Sink.ignore)
    assertEquals("boom", Try(await(failed)).failed.get.getMessage)
    val d = dr("flow-failing-0")
    // Elements 1 and 2 pass before 3 throws, so C is 2; the later run of three elements brings the
    // same device to 5.
    assertEquals(2L, d.C)
    assertTrue(d.B > 0)
    await(Source(1 to 3).via(flow).runWith(Sink.ignore))
    assertEquals(5L, d.C)
  }
}
