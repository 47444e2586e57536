package app.reporter.flow

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: kotlinx's debug mode reads android.os.Build, which plain JUnit can't initialise
@RunWith(RobolectricTestRunner::class)
class LatestTransformFlowTest {
    private val local = ThreadLocal<String>()
    private val started = CopyOnWriteArrayList<String>()
    private val source = flow { emit(1); emit(2); emit(3) }
    private val transform: suspend (FlowCollector<Any?>, Any?) -> Unit = { collector, value ->
        started += "$value ${thread()} ${currentCoroutineContext()[CoroutineName]?.name} ${local.get()}"
        delay(100)
        check(value != 0) { "no zero" }
        collector.emit("done $value")
    }

    // The thread's name without the coroutine that debug mode appends to it
    private fun thread() = Thread.currentThread().name.substringBefore(" @")

    /** Collects the flow in a coroutine named caller; each value comes with the collector's thread and name. */
    private fun collect(context: CoroutineContext, upstream: Flow<Any?> = source): List<String> = runBlocking(CoroutineName("caller")) {
        val received = ArrayList<String>()
        LatestTransformFlow(transform, upstream, context, FlowInternals.NO_CHANNEL, FlowInternals.SUSPEND).collect { value ->
            received += "$value ${thread()} ${currentCoroutineContext()[CoroutineName]?.name}"
        }
        received
    }

    @Test
    fun onlyTheLastValuesTransformEndsInPlaceOrThroughAProducer() {
        val caller = thread()
        // The collector's own context: no channel, everything on the caller's thread
        assertEquals(listOf("done 3 $caller caller"), collect(EmptyCoroutineContext))
        assertEquals((1..3).map { "$it $caller caller null" }, started)

        // Same dispatcher, other context: the transform sees the flow's context and thread local,
        // the collector its own context
        started.clear()
        assertEquals(listOf("done 3 $caller caller"), collect(CoroutineName("flow") + local.asContextElement("on")))
        assertEquals((1..3).map { "$it $caller flow on" }, started)

        // Another dispatcher: the transform runs in the producer there, the collector stays here
        val other = Executors.newSingleThreadExecutor { Thread(it, "other") }.asCoroutineDispatcher()
        started.clear()
        assertEquals(listOf("done 3 $caller caller"), collect(other))
        assertEquals((1..3).map { "$it other caller null" }, started)
        // A failing transform fails the collection
        assertEquals("no zero", assertThrows(IllegalStateException::class.java) { collect(other, flow { emit(0) }) }.message)
        other.close()
    }
}
