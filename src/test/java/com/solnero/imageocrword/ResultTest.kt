/*
 * Robolectric tests of OCRResultActivity. They cover recognition against the test server, free-use
 * counting, failure handling, rebuilding the text from ticked line boxes, copy and share, the
 * sliding panel, the first-open hint and the translation dialog. recognise puts a bitmap into
 * OcrManager and launches the screen. It then waits for either text or a toast. Tests that
 * recognise more than once reset OcrManager.isprocessed before each run. The translation helpers
 * share the translation dialog field, so openTranslation must run before label, translated or
 * chooseLanguage.
 */
package com.solnero.imageocrword

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Bitmap
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.solnero.imageocrword.activity.Ocr.OCRResultActivity
import com.solnero.imageocrword.manager.OcrManager
import com.solnero.imageocrword.widget.ImageLayout
import com.solnero.imageocrword.widget.WheelView
import com.solnero.androidpdfchanger.util.ProjectUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class ResultTest : AppTest() {

    private val OCRResultActivity.text get() = findViewById<EditText>(R.id.content_edittext).text.toString()

    private fun boxes(result: OCRResultActivity): List<CheckBox> {
        val layout = result.findViewById<ImageLayout>(R.id.imagelayout)
        // The boxes are added after the screen starts, so the test waits until the list is
        // non-empty.
        idleUntil("the word boxes") { layout.checkboxArrayList.isNotEmpty() }
        return layout.checkboxArrayList
    }

    /** Recognises [picture] as the main screen hands it on, until the answer has come back. */
    private fun recognise(picture: Bitmap): OCRResultActivity {
        // OcrManager must hold the picture and rotation before the activity launches.
        OcrManager.bitmap = picture
        OcrManager.degree = 0
        val result = launch<OCRResultActivity>()
        // A toast ends the wait as well, so failed recognitions return too.
        idleUntil("the recognition") { result.text.isNotEmpty() || ShadowToast.shownToastCount() > 0 }
        return result
    }

    private fun words() = BitmapFactory.decodeFile(wordsPicture().path)

    @Test
    fun recognitionShowsTheLinesStoresTheRecordAndCountsAFreeUse() {
        val result = recognise(words())
        assertEquals("HELLO WORLD\r\nIMAGE TO TEXT", result.text)
        assertEquals(2, boxes(result).size)
        assertTrue(boxes(result).all { it.isChecked })
        val record = records().single()
        // The stored text starts with a CRLF. The saved picture sits under targetFileCache.
        assertEquals("\r\nHELLO WORLD\r\nIMAGE TO TEXT", record.txtcontent)
        assertTrue(File(record.path!!).path.startsWith(Constant.targetFileCache))
        // With no record yet the day starts at 3 free uses, and one recognition leaves "$today,2".
        assertEquals("$today,2", ProjectUtil.getSaveFreeTime(app))
    }

    @Test
    fun freeUsesCountDownEachDayAndFailuresCountNothing() {
        // 1 left drops to 0, and 0 stays 0. An old day's record restarts at 3 and leaves 2 after
        // one use.
        for ((before, after) in listOf("$today,1" to "$today,0", "$today,0" to "$today,0", "2000.01.01,0" to "$today,2")) {
            writeFreeUses(before)
            OcrManager.isprocessed = false
            recognise(words())
            assertEquals(before, after, ProjectUtil.getSaveFreeTime(app))
        }
        // With isAuth "1", recognition does not touch the free count.
        prefs.setString(Constant.isAuth, "1")
        writeFreeUses("$today,1")
        OcrManager.isprocessed = false
        recognise(words())
        assertEquals("$today,1", ProjectUtil.getSaveFreeTime(app))
        prefs.setString(Constant.isAuth, "0")
        OcrManager.isprocessed = false
        ShadowToast.reset()
        // An all-white 300x300 picture makes recognition fail: string_ocr_fail is shown and the
        // count is unchanged.
        val failed = recognise(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) })
        assertEquals(app.getString(R.string.string_ocr_fail), ShadowToast.getTextOfLatestToast())
        assertEquals("$today,1", ProjectUtil.getSaveFreeTime(app))
        // Four records come from the three loop runs plus the VIP run; the failed run stores none.
        assertEquals(4, records().size)
        // the failed screen has none of the last scan's text, and translates what the user types
        tap(failed.findViewById(R.id.tab_translate_btn))
        // With empty text, translate first opens the empty dialog, closed here; after text is
        // typed, the translation dialog carries it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.empty_close).performClick()
        failed.findViewById<EditText>(R.id.content_edittext).setText("typed")
        tap(failed.findViewById(R.id.tab_translate_btn))
        assertEquals("typed", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.source_text).text.toString())
    }

    @Test
    fun anUnreachableOrRefusingServerFailsTheRecognitionOnceAndClosesTheScreen() {
        // Binding port 0 and closing at once gives a port nothing listens on, so the connection is
        // refused; the second URL is a path on the test server.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        for (url in listOf("http://127.0.0.1:$closedPort/", server.baseUrl() + "missing/")) {
            System.setProperty("imageocr.api.url", url)
            OcrManager.isprocessed = false
            ShadowToast.reset()
            val result = recognise(words())
            // Pending work is finished so a second toast would also be counted; each URL must give
            // exactly one failure toast and close the screen.
            finishWork()
            assertEquals(url, 1, ShadowToast.shownToastCount())
            assertEquals(app.getString(R.string.string_ocr_fail), ShadowToast.getTextOfLatestToast())
            assertTrue(url, result.isFinishing)
        }
        assertTrue(records().isEmpty())
    }

    @Test
    fun tickingLinesRebuildsTheTextThatCopyAndShareUse() {
        saveRecord("HELLO WORLD", "IMAGE TO TEXT", "THIRD LINE")
        val result = openFromHistory()
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.first_open_contain).visibility)
        val (first, second, third) = boxes(result)
        // The text is rebuilt from the ticked lines in their original order, joined with CRLF.
        second.performClick()
        assertEquals("HELLO WORLD\r\nTHIRD LINE", result.text)
        first.performClick()
        assertEquals("THIRD LINE", result.text)
        second.performClick()
        assertEquals("IMAGE TO TEXT\r\nTHIRD LINE", result.text)
        val select = result.findViewById<View>(R.id.tab_select_btn)
        first.performClick()
        // All boxes are ticked at this point, so select clears them all; the next select ticks all
        // again.
        select.performClick()
        assertEquals("", result.text)
        assertFalse(first.isChecked || second.isChecked || third.isChecked)
        select.performClick()
        assertEquals("HELLO WORLD\r\nIMAGE TO TEXT\r\nTHIRD LINE", result.text)
        assertTrue(first.isChecked && second.isChecked && third.isChecked)

        result.findViewById<EditText>(R.id.content_edittext).setText("edited")
        // Copy and share use the edited box text, not the ticked lines.
        result.findViewById<View>(R.id.tab_copy_btn).performClick()
        assertEquals("edited", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.string_copy_toase), ShadowToast.getTextOfLatestToast())
        File(Constant.targetFileCache).mkdirs() // made at the start
        tap(result.findViewById(R.id.tab_share_btn))
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val file = File(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.path!!)
        assertTrue(file.name.endsWith(".txt") && file.path.startsWith(Constant.targetFileCache))
        assertEquals("edited", file.readText())

        // With empty text, each of the three tabs opens one new dialog, which is closed before the
        // next tab.
        result.findViewById<EditText>(R.id.content_edittext).setText("")
        for (tab in listOf(R.id.tab_copy_btn, R.id.tab_share_btn, R.id.tab_translate_btn)) {
            val shown = ShadowDialog.getShownDialogs().size
            tap(result.findViewById(tab))
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.empty_close).performClick()
        }
    }

    @Test
    fun thePanelSlidesAndTheFirstOpenHintShowsOnce() {
        saveRecord("HELLO WORLD")
        val result = openFromHistory()
        val panel = result.findViewById<View>(R.id.button_preview_contain)
        val toggle = result.findViewById<View>(R.id.button_preview_right_container)
        assertEquals(0f, panel.translationY)
        toggle.performClick()
        // idle(600) gives the slide time to finish; the panel moves down by dp_201 and then back
        // to 0.
        idle(600)
        assertEquals(result.resources.getDimension(R.dimen.dp_201), panel.translationY)
        toggle.performClick()
        idle(600)
        assertEquals(0f, panel.translationY)
        tap(result.findViewById(R.id.first_open_app_description2))
        assertEquals(View.GONE, result.findViewById<View>(R.id.first_open_contain).visibility)
        // A second open still hides the hint, so dismissing it is remembered.
        assertEquals(View.GONE, openFromHistory().findViewById<View>(R.id.first_open_contain).visibility)
    }

    /**
     * Set by openTranslation and read by the helpers below it.
     */
    private lateinit var translation: android.app.Dialog

    private fun openTranslation(result: OCRResultActivity) {
        tap(result.findViewById(R.id.tab_translate_btn))
        translation = ShadowDialog.getLatestDialog()
    }

    private fun label(id: Int) = translation.findViewById<TextView>(id).text.toString()

    /**
     * Waits until the target text matches, for example "[zh] HELLO WORLD" for a translation into
     * Chinese.
     */
    private fun translated(expected: String) = idleUntil("the translation") { label(R.id.target_text) == expected }

    /** Centres the wheel on the language at [index] and closes it with [button]. */
    private fun chooseLanguage(side: Int, index: Int, button: Int) {
        translation.findViewById<View>(side).performClick()
        idle()
        val wheelDialog = ShadowDialog.getLatestDialog()
        val wheel = wheelDialog.findViewById<WheelView>(R.id.wheel_view)
        // Each wheel row is 40 dp, so at density 1, index 2 scrolls 80 px.
        wheel.scrollTo(0, index * (40 * app.resources.displayMetrics.density).toInt())
        // submit applies the centred language and cancel keeps the previous one.
        wheelDialog.findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun translationGoesBetweenTheChosenLanguages() {
        saveRecord("HELLO WORLD")
        val result = openFromHistory()
        openTranslation(result)
        assertEquals("HELLO WORLD", label(R.id.source_text))
        assertEquals("English", label(R.id.source_language_textview))
        assertEquals("Chinese", label(R.id.target_language_textview))
        translated("[zh] HELLO WORLD")

        chooseLanguage(R.id.target_language, 2, R.id.submit_btn)
        assertEquals("Japanese", label(R.id.target_language_textview))
        translated("[ja] HELLO WORLD")
        // Cancel leaves the source as English even though the wheel was moved.
        chooseLanguage(R.id.source_language, 4, R.id.cancel_btn)
        assertEquals("English", label(R.id.source_language_textview))
        chooseLanguage(R.id.target_language, 5, R.id.cancel_btn)
        chooseLanguage(R.id.source_language, 3, R.id.submit_btn)
        // Only the submitted choices count: the source becomes ko, and the target stays ja because
        // its wheel change was cancelled.
        assertEquals("ko", OcrManager.fanyifrom)
        assertEquals("ja", OcrManager.fanyito)
        translated("[ja] HELLO WORLD")

        translation.findViewById<View>(R.id.copy_translation).performClick()
        assertEquals("[ja] HELLO WORLD", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        translation.findViewById<View>(R.id.close_button).performClick()
        assertFalse(translation.isShowing)
        offline()
        tap(result.findViewById(R.id.tab_translate_btn))
        // Offline, the translate tab opens the no-internet dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_internet_close) != null)
    }

    @Test
    @Config(qualifiers = "zh")
    fun theChineseUiTranslatesFromTheFirstLanguageToTheSecond() {
        saveRecord("HELLO WORLD")
        openTranslation(openFromHistory())
        // Under zh the default pair is reversed, Chinese to English, so the result is tagged [en].
        assertEquals("中文", label(R.id.source_language_textview))
        assertEquals("英语", label(R.id.target_language_textview))
        translated("[en] HELLO WORLD")
    }
}
