// Stand-in for CameraX's adapter of a Kotlin function to androidx.arch.core.util.Function; kind is
// not used.
package core

class FunctionAdapter<I, O>(kind: Int, private val function: (I) -> O) {
    fun apply(input: I): O = function(input)
}
