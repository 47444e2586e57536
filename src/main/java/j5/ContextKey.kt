package j5

/** Marks a type used as a key for looking up an element of a context. */
interface ContextKey
