/*
 * Wraps an Akka Streams source, sink or flow with pass-through stages that forward elements
 * unchanged and report each push, pull, finish, failure and cancel as a ControlEvent on an RxJava
 * PublishSubject. When the wrapped graph materializes, the subjects are handed to a new
 * SourceDevice, SinkDevice or FlowDevice, which is added to the DeviceRegistry, while the caller
 * still gets the inner graph's own materialized value. With isReuse set, the subject factories and
 * the materialize step both look up an existing device of the same kind under the name. A device
 * that is found supplies its subjects, and no new device is registered.
 */
package com.github.miledex.metrics
package impl

import akka.stream.*
import akka.stream.scaladsl.{Flow, Keep, Sink, Source}
import akka.stream.stage.*
import com.codahale.metrics.MetricRegistry
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

import scala.reflect.ClassTag

object RecordShape:
  // Pass-through stage that reports every element and signal to the publisher it materializes
  private def buildShape[T](publisherFactory: () => PublishSubject[ControlEvent[T]]): GraphStageWithMaterializedValue[FlowShape[T, T], Observable[ControlEvent[T]]] =
    new GraphStageWithMaterializedValue[FlowShape[T, T], Observable[ControlEvent[T]]]:

      private val in = Inlet[T]("record.in")
      private val out = Outlet[T]("record.out")

      override def shape: FlowShape[T, T] = FlowShape.of(in, out)

      override def createLogicAndMaterializedValue(inheritedAttributes: Attributes): (GraphStageLogic, Observable[ControlEvent[T]]) =
        // The factory runs once per materialization, so each running stream either gets a new
        // subject or the reused device's subject.
        val publisher = publisherFactory()

        val stageLogic =
          new GraphStageLogic(shape) with InHandler with OutHandler:
            override def onPush(): Unit = {
              val it = grab(in)
              push(out, it)
              // The element is handed downstream before the event is published, and PublishSubject
              // calls its observers synchronously on the stage's thread.
              publisher.onNext(Push(it))
            }

            override def onPull(): Unit = {
              // The Pull event is published before demand is passed upstream.
              publisher.onNext(Pull())
              pull(in)
            }

            override def onUpstreamFinish(): Unit = {
              publisher.onNext(UpstreamFinish())
              // The event goes out before the default handler completes the stage, which would
              // also complete the outlet.
              super.onUpstreamFinish()
            }

            override def onUpstreamFailure(cause: Throwable): Unit = {
              publisher.onNext(UpstreamFailure())
              super.onUpstreamFailure(cause)
            }

            override def onDownstreamFinish(cause: Throwable): Unit = {
              publisher.onNext(DownstreamFinish())
              super.onDownstreamFinish(cause)
            }

            // This one logic object handles both ports.
            setHandlers(in, out, this)

        // The subject becomes the materialized value, typed only as an Observable to outside
        // callers.
        stageLogic -> publisher

  def buildRecordingSource[O, M](s: Source[O, M], params: RecordParams): Source[O, M] =
    val subjectFactory = subjectFactoryFromSourceDevice[O](params)
    val r = buildShape[O](subjectFactory)

    // Keep.both yields (M, events), which mapMaterializedValue unpacks to register a device and
    // return M.
    Source.fromGraph(s)
      .viaMat(r)(Keep.both)
      .mapMaterializedValue[M] { t =>
        materializeWithSourceDevice(params)(t)
      }

  def buildRecordingSink[I, M](k: Sink[I, M], params: RecordParams): Sink[I, M] =
    val subjectFactory = subjectFactoryFromSinkDevice[I](params)
    val l = buildShape[I](subjectFactory)

    // The recording stage comes before the sink, so the tuple is (events, M).
    Flow.fromGraph(l)
      .toMat(k)(Keep.both)
      .mapMaterializedValue[M] { t =>
        materializeWithSinkDevice(params)(t)
      }

  def buildRecordingFlow[T, U, M](f: Flow[T, U, M], params: RecordParams): Flow[T, U, M] =
    val (lhsSubjectFactory, rhsSubjectFactory) = subjectFactoryFromFlowDevice[T, U](params)
    val l = buildShape[T](lhsSubjectFactory)
    val r = buildShape[U](rhsSubjectFactory)

    // The tuple nests as ((input events, M), output events), and the left and right subjects
    // record the flow's two sides.
    Flow.fromGraph(l)
      .viaMat(f)(Keep.both)
      .viaMat(r)(Keep.both)
      .mapMaterializedValue[M] { t =>
        materializeWithFlowDevice(params)(t)
      }

  private def materializeWithSourceDevice[M, T](params: RecordParams)(t: (M, Observable[ControlEvent[T]])): M =
    // On reuse, the existing device stays registered as it is, and the getOrElse result is
    // discarded.
    reusableDevice[SourceDevice[T]](params).getOrElse {
      val mr = params.metricRegistry
      val dr = params.deviceRegistry
      val rhsEvents = t._2
      val device = buildSourceDevice(params.name, rhsEvents, mr, dr)
      dr.add(device)
    }
    t._1

  private def materializeWithSinkDevice[T, M](params: RecordParams)(t: (Observable[ControlEvent[T]], M)): M =
    reusableDevice[SinkDevice[T]](params).getOrElse {
      val mr = params.metricRegistry
      val dr = params.deviceRegistry
      val lhsEvents = t._1
      val device = buildSinkDevice(params.name, lhsEvents, mr, dr)
      dr.add(device)
    }
    t._2

  private def materializeWithFlowDevice[M, T, U](params: RecordParams)(t: ((Observable[ControlEvent[T]], M), Observable[ControlEvent[U]])): M =
    reusableDevice[FlowDevice[T, U]](params).getOrElse {
      val mr = params.metricRegistry
      val dr = params.deviceRegistry
      val lhsEvents = t._1._1
      val rhsEvents = t._2
      val device = buildFlowDevice(params.name, lhsEvents, rhsEvents, mr, dr)
      dr.add(device)
    }
    t._1._2

  private def buildSourceDevice[T](name: String, events: Observable[ControlEvent[T]], mr: MetricRegistry, dr: DeviceRegistry): Device =
    // The id is requested with a kind prefix, e.g. "source-orders" for name "orders".
    val id = dr.nextId(s"source-${name}")
    SourceDevice(name, id, mr, events)

  private def buildSinkDevice[T](name: String, events: Observable[ControlEvent[T]], mr: MetricRegistry, dr: DeviceRegistry): Device =
    val id = dr.nextId(s"sink-${name}")
    SinkDevice(name, id, mr, events)

  private def buildFlowDevice[T, U](name: String, lhsEvents: Observable[ControlEvent[T]], rhsEvents: Observable[ControlEvent[U]], mr: MetricRegistry, dr: DeviceRegistry): Device =
    val id = dr.nextId(s"flow-${name}")
    FlowDevice(name, id, mr, lhsEvents, rhsEvents)

  private def buildSubject[T]: PublishSubject[ControlEvent[T]] =
    PublishSubject.create[ControlEvent[T]]()

  private def subjectFactoryFromSourceDevice[T](params: RecordParams): () => PublishSubject[ControlEvent[T]] = () => 
    // Reuse assumes the events of the first SourceDevice under this name are a PublishSubject.
    val sourceDevice = reusableDevice[SourceDevice[T]](params)
    // The cast succeeds only while that device's events object really is a PublishSubject.
    sourceDevice
      .map(_.events.asInstanceOf[PublishSubject[ControlEvent[T]]])
      .getOrElse(buildSubject[T])

  private def subjectFactoryFromSinkDevice[T](params: RecordParams): () => PublishSubject[ControlEvent[T]] = () => 
    val sinkDevice = reusableDevice[SinkDevice[T]](params)
    sinkDevice
      .map(_.events.asInstanceOf[PublishSubject[ControlEvent[T]]])
      .getOrElse(buildSubject[T])

  /**
   * Each side does its own registry lookup, so both factories resolve to the same FlowDevice only
   * if the registry is unchanged between the two calls.
   */
  private def subjectFactoryFromFlowDevice[T, U](params: RecordParams): (() => PublishSubject[ControlEvent[T]], () => PublishSubject[ControlEvent[U]]) = 
    val lhsFactory = () => 
      val flowDevice = reusableDevice[FlowDevice[T, U]](params)
      flowDevice
        .map(_.lhsEvents.asInstanceOf[PublishSubject[ControlEvent[T]]])
        .getOrElse(buildSubject[T])

    val rhsFactory = () => 
      val flowDevice = reusableDevice[FlowDevice[T, U]](params)
      flowDevice
        .map(_.rhsEvents.asInstanceOf[PublishSubject[ControlEvent[U]]])
        .getOrElse(buildSubject[U])

    lhsFactory -> rhsFactory

  private def reusableDevice[D <: Device: ClassTag](params: RecordParams): Option[D] =
    // Only the first device of the same kind listed under the name is ever reused; without
    // isReuse every materialization builds a new device.
    if params.isReuse then
      val existingDevices = params.deviceRegistry.list(params.name)
      // The ClassTag lets `case d: D` test the runtime class, but erased type arguments such as
      // SourceDevice's T are not checked.
      existingDevices.collectFirst { case d: D => d }
    else None
