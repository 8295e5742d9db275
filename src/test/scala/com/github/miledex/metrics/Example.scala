package com.github.miledex.metrics

import scala.concurrent.Await
import scala.concurrent.duration._

import akka.actor.ActorSystem
import akka.stream.scaladsl.{ Flow, Sink, Source }
import com.codahale.metrics.MetricRegistry
import com.github.miledex.metrics.RecordSyntax._

/**
 * The caller's part: records a Source -> Flow -> Sink, and one Flow run twice as one device.
 */
object Example {
  def main(args: Array[String]): Unit = {
    implicit val system: ActorSystem = ActorSystem("example")
    // Without an implicit DeviceRegistry, devices go to the shared DeviceRegistry.instance().
    implicit val mr: MetricRegistry  = new MetricRegistry

    val source = Source(1 to 10).withRec("numbers")
    val square = Flow[Int].map(i => i * i).withRec("square")
    val sum    = Sink.fold[Int, Int](0)(_ + _).withRec("sum")
    val result = Await.result(source.via(square).runWith(sum), 10.seconds)
    println(s"sum of squares: ${result}")

    val double = Flow[Int].map(_ * 2).withRec("double", isReuse = true)
    Await.result(Source(1 to 3).via(double).runWith(Sink.ignore), 10.seconds)
    Await.result(Source(1 to 4).via(double).runWith(Sink.ignore), 10.seconds)

    DeviceRegistry.instance().list().sortBy(_.id).foreach(println)
    Await.result(system.terminate(), 10.seconds)
  }
}
