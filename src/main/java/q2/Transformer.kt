package q2

/** Creates a TransformResult from a TransformInput. */
interface Transformer {
    fun create(input: TransformInput): TransformResult
}
