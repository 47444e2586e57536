package channels

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * A producer coroutine in context that sends into channel and is read as that channel. The channel
 * closes when the producer ends, with its failure if it failed; cancelling the channel cancels the
 * producer.
 */
class ProducerJob(
    private val context: CoroutineContext,
    override val channel: Channel<Any?>
) : ProducerScope<Any?>, SendChannel<Any?> by channel, ReceiveChannel<Any?> by channel {
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = context + job

    /** Starts block(receiver) as a child of the context's job; start is a CoroutineStart counted from 1. */
    fun start(start: Int, receiver: ProducerScope<Any?>, block: suspend (ProducerScope<Any?>) -> Unit) {
        job = CoroutineScope(context).launch(start = CoroutineStart.entries[start - 1]) { block(receiver) }
        job.invokeOnCompletion { cause -> channel.close(cause) }
    }

    override fun cancel(cause: CancellationException?) {
        job.cancel(cause)
        channel.cancel(cause)
    }
}
