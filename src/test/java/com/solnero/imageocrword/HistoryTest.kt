/*
 * Robolectric tests of HistoryActivity: the list in date order, the text search, manager mode with
 * share and delete, the swipe menu on a row, and reopening a record on the result screen. Records
 * are saved with the base class helpers before the screen is launched. The tests then compare what
 * the rows show with what is stored. Shares are checked by reading back the .txt file passed to
 * the chooser.
 */
package com.solnero.imageocrword

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.solnero.imageocrword.activity.HistoryActivity
import com.solnero.imageocrword.manager.OcrManager
import kotlinx.android.synthetic.main.activity_history.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class HistoryTest : AppTest() {

    /**
     * The stored texts carry line breaks around them, and trim strips those so the checks compare
     * bare words.
     */
    private fun stored() = records().map { it.txtcontent!!.trim() }

    private fun shownTexts(history: HistoryActivity): List<String> {
        idle()
        // Only the rows the adapter holds are read, after idle lets the list settle.
        return (0 until history.recycler_view.adapter!!.itemCount).map {
            historyRow(history, it).findViewById<TextView>(R.id.content_textview).text.toString()
        }
    }

    /** The text of the .txt file that the share chooser was opened with. */
    private fun sharedText(): String {
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent, and that intent's stream is a file Uri whose path is
        // read as a plain file.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertTrue(stream.path!!.endsWith(".txt"))
        return File(stream.path!!).readText()
    }

    @Test
    fun historyListsTheRecordsNewestFirstAndSearchesTheirText() {
        assertEquals(View.VISIBLE, launch<HistoryActivity>().empty_view_content.visibility)
        saveRecord("alpha one", date = "2026-12-01 09:00:00")
        saveRecord("Beta (two)", date = "2026-12-02 09:00:00")
        val history = launch<HistoryActivity>()
        assertEquals(View.GONE, history.empty_view_content.visibility)
        // The row dated Dec 2 comes first, so the list is newest first.
        assertEquals(listOf("Beta (two)", "alpha one"), shownTexts(history))
        assertEquals("2026-12-02 09:00:00", historyRow(history, 0).findViewById<TextView>(R.id.date_textview).text.toString())
        val search = history.file_search
        // Search is case-insensitive and literal: "(TWO" finds "Beta (two)", "A" finds both, ".*"
        // finds nothing, and an empty query shows every row again.
        for ((query, found) in listOf("(TWO" to listOf("Beta (two)"), "A" to listOf("Beta (two)", "alpha one"),
                ".*" to emptyList(), "" to listOf("Beta (two)", "alpha one"))) {
            search.setText(query)
            assertEquals(query, found, shownTexts(history))
            assertEquals(if (found.isEmpty()) View.VISIBLE else View.GONE, history.empty_view_content.visibility)
        }
    }

    @Test
    fun managerModeSharesAndDeletesTheTickedRows() {
        for (text in listOf("one", "two", "three")) saveRecord(text)
        val history = launch<HistoryActivity>()
        File(Constant.targetFileCache).mkdirs() // made at the start
        // The header button enters manager mode, which shows the bottom bar and disables search.
        history.head_right.performClick()
        assertEquals(View.VISIBLE, history.bottom_contain.visibility)
        assertFalse(history.file_search.isEnabled)
        historyRow(history, 2).performClick()
        historyRow(history, 0).performClick()
        assertTrue(historyRow(history, 2).findViewById<CheckBox>(R.id.file_delete_checkbox).isChecked)
        history.share_btn.performClick()
        // The two ticked texts are written into a single file, each wrapped in CRLF line breaks.
        assertEquals("\r\none\r\n\r\nthree\r\n", sharedText())
        history.delete_btn.performClick()
        assertEquals(listOf("two"), stored())
        assertEquals(listOf("two"), shownTexts(history))
        // Selecting all and deleting empties the store, and manager mode then ends on its own: the
        // bar is hidden and the header label goes back to string_manager.
        history.all_select.performClick()
        history.delete_btn.performClick()
        assertEquals(emptyList<String>(), stored())
        assertEquals(View.VISIBLE, history.empty_view_content.visibility)
        assertEquals(View.GONE, history.bottom_contain.visibility)
        assertEquals(history.getString(R.string.string_manager), history.head_right_textview.text.toString())
    }

    /** Drags the row at [position] to the left, as a finger would, and returns its menu buttons. */
    private fun swipeOpen(history: HistoryActivity, position: Int): List<View> {
        val row = history.recycler_view.findViewHolderForAdapterPosition(position)!!.itemView as ViewGroup
        val time = SystemClock.uptimeMillis()
        val y = row.height / 2f
        // A 500 px leftward drag at mid-height, from x=600 through 400 to 100. Every event carries
        // the same timestamp.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 600f, MotionEvent.ACTION_MOVE to 400f,
                MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        assertTrue(row.scrollX > 0)
        // The children after the first are the menu buttons: index 0 is share and index 1 is
        // delete.
        return (1 until row.childCount).map { row.getChildAt(it) }
    }

    @Test
    fun swipingARowOffersShareAndDelete() {
        for (text in listOf("one", "two")) saveRecord(text)
        val history = launch<HistoryActivity>()
        File(Constant.targetFileCache).mkdirs()
        val share = swipeOpen(history, 1)[0]
        share.performClick()
        // A single row is shared without a trailing break, unlike the manager-mode share.
        assertEquals("\r\none", sharedText())
        swipeOpen(history, 0)[1].performClick()
        assertEquals(listOf("one"), stored())
        assertEquals(listOf("one"), shownTexts(history))
    }

    @Test
    fun tappingARowReopensItsResultFromTheStoredRecord() {
        saveRecord("HELLO WORLD", "IMAGE TO TEXT")
        val result = openFromHistory()
        // The record's lines are joined with CRLF in the edit box, and its picture is loaded back
        // into OcrManager.
        assertEquals("HELLO WORLD\r\nIMAGE TO TEXT", result.findViewById<EditText>(R.id.content_edittext).text.toString())
        assertEquals(480, OcrManager.bitmap!!.width)
        assertFalse(OcrManager.isFromHistory)
    }
}
