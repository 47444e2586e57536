// Stands in for two private members of Material's Chip (material 1.11.0), which has no getters for them:
// onCheckedChangeListenerInternal (here the holder of the chip's group) and onCheckedChangeListener (the
// listener the chip's user set, told after the group).
package chip

import a0.Holder
import android.widget.CompoundButton
import com.google.android.material.chip.Chip
import java.util.WeakHashMap

private val groupHolders = WeakHashMap<Chip, Holder>()
private val userCheckedChangeListeners = WeakHashMap<Chip, CompoundButton.OnCheckedChangeListener>()

/** Holds the ChipController of the group that this chip belongs to; null outside a group. */
var Chip.groupHolder: Holder?
    get() = groupHolders[this]
    set(value) {
        groupHolders[this] = value
    }

var Chip.userCheckedChangeListener: CompoundButton.OnCheckedChangeListener?
    get() = userCheckedChangeListeners[this]
    set(value) {
        userCheckedChangeListeners[this] = value
    }
