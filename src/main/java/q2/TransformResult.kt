package q2

/** What a Transformer creates. */
interface TransformResult
