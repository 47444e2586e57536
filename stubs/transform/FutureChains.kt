// Stand-in for CameraX's Futures.transform: maps a future's value on the given executor.
package transform

import concurrent.FutureAdapter
import core.FunctionAdapter
import java.util.concurrent.Executor

object FutureChains {
    fun <I, O> transform(input: FutureAdapter<I>, function: FunctionAdapter<I, O>, executor: Executor): FutureAdapter<O> {
        val output = FutureAdapter<O>()
        input.addListener({ output.set(function.apply(input.get())) }, executor)
        return output
    }
}
