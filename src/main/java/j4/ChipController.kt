package j4

import com.google.android.material.chip.Chip

/** The checked chips of a group, by id, and the listener told when they change. */
class ChipController {
    /** When true, the last checked chip cannot be unchecked. */
    var selectionRequired = false

    /** Told the checked ids after each change. */
    var changeListener: ((Set<Int>) -> Unit)? = null

    private val checkedIds = mutableSetOf<Int>()

    /** Marks [chip] checked; returns true if the group's checked ids changed. */
    fun check(chip: Chip): Boolean {
        if (!checkedIds.add(chip.id)) return false
        if (!chip.isChecked) chip.isChecked = true
        return true
    }

    /**
     * Marks [chip] unchecked; returns true if the group's checked ids changed. When [selectionRequired]
     * and it is the only checked chip, it is checked again instead.
     */
    fun uncheck(chip: Chip, selectionRequired: Boolean): Boolean {
        if (chip.id !in checkedIds) return false
        if (selectionRequired && checkedIds.size == 1) {
            chip.isChecked = true
            return false
        }
        checkedIds.remove(chip.id)
        if (chip.isChecked) chip.isChecked = false
        return true
    }

    fun dispatchChange() {
        changeListener?.invoke(checkedIds)
    }
}
