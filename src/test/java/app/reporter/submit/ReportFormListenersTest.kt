/*
 * Drives the report form's check and focus listeners under Robolectric, with a themed context so a
 * Chip can be built. The check listener, built with 3, routes a chip's changes through the
 * ChipController in its group holder and on to the user's listener. The focus listener, built with
 * 1 or 2, updates a SelectionController or a FieldController.
 */
package app.reporter.submit

import a0.Holder
import android.view.ContextThemeWrapper
import android.widget.CompoundButton
import chip.groupHolder
import chip.userCheckedChangeListener
import com.google.android.material.chip.Chip
import j4.ChipController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import s4.FieldController
import s4.SelectionController

@RunWith(RobolectricTestRunner::class)
class ReportFormListenersTest {
  @Test
  fun groupChipChecksAndUnchecksThroughItsController() {
    val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.talvalio.reporter.R.style.Theme_Reporter)
    val chip = Chip(context).apply { id = 7; isCheckable = true }
    val group = ChipController()
    val changes = mutableListOf<Set<Int>>()
    group.changeListener = { changes += it.toSet() }
    val heard = mutableListOf<Boolean>()
    chip.groupHolder = Holder(group)
    chip.userCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, checked -> heard += checked }
    chip.setOnCheckedChangeListener(ReportFormCheckListener(chip, 3))
    // Each change goes through the controller, which dispatches the checked ids: first {7}, then
    // an empty set.
    chip.isChecked = true
    chip.isChecked = false
    group.selectionRequired = true
    // With selectionRequired set, checking again dispatches {7}. The uncheck below leaves the only
    // checked chip checked, yet heard still records the user's false.
    chip.isChecked = true
    chip.isChecked = false // the only checked chip: checked again, no change dispatched
    assertTrue(chip.isChecked)
    assertEquals(listOf(setOf(7), setOf(), setOf(7)), changes)
    assertEquals(listOf(true, false, true, false), heard)
  }

  @Test
  fun focusUpdatesSelectionAndField() {
    val selections = mutableListOf<Boolean>()
    val selection = object : SelectionController {
      var current = true
      override fun currentSelection() = current
      override fun updateSelection(selected: Boolean) { selections += selected }
    }
    // Gaining focus while current is true, then losing it while current is false, gives
    // updateSelection true, then false.
    ReportFormFocusListener(1, selection).onFocusChange(null, true)
    selection.current = false
    ReportFormFocusListener(1, selection).onFocusChange(null, false)
    assertEquals(listOf(true, false), selections)

    val calls = mutableListOf<String>()
    val field = object : FieldController() {
      override fun refresh() { calls += "refresh $focused" }
      override fun updateSelection(selected: Boolean) { calls += "select $selected" }
    }
    field.pending = true
    val listener = ReportFormFocusListener(2, field)
    // Gaining focus refreshes with focused true and keeps pending. Losing it refreshes with
    // focused false, then calls updateSelection(false) and clears pending.
    listener.onFocusChange(null, true)
    assertTrue(field.pending)
    listener.onFocusChange(null, false)
    assertEquals(listOf("refresh true", "refresh false", "select false"), calls)
    assertEquals(false, field.pending)
  }
}
