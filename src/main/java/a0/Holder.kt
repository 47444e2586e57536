package a0

/** Holds a value for the object that keeps it: a chip in a group keeps its ChipController in one. */
class Holder(val value: Any)
