package k

/** A menu that a MenuCallback is told about. */
interface MenuItem
