/*
 * Robolectric tests of the main screen: the camera preview and flash button, the shutter, the
 * free-use dialog, the offline dialog and picking a picture from the album. The album tests go
 * through pickFromAlbum, which drives the Matisse picker and hands back its result, so the test
 * can replay that result into MainActivity with receiveResult. After each flow, the tests read the
 * OcrManager singleton fields (degree, bitmap, listFileEntity) that the screen filled in. Tests
 * that set isAuth to "1" before launching get no dialog at start, as the first test asserts.
 */
package com.solnero.imageocrword

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.Camera
import android.net.Uri
import android.widget.TextView
import com.solnero.imageocrword.activity.HistoryActivity
import com.solnero.imageocrword.activity.MainActivity
import com.solnero.imageocrword.activity.Mine.OpenVipActivity
import com.solnero.imageocrword.activity.Ocr.OCRResultActivity
import com.solnero.imageocrword.manager.OcrManager
import com.zhihu.matisse.ui.MatisseActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class CameraAlbumTest : AppTest() {

    private fun remainingText() =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.remaining_times_textview).text.toString()

    @Test
    fun cameraPreviewCyclesTheFlashAndTheShutterOpensTheResult() {
        // Camera 0 reports an orientation of 90, and the shutter later copies that value into
        // OcrManager.degree.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        prefs.setString(Constant.isAuth, "1")
        val main = launch<MainActivity>()
        assertNull(ShadowDialog.getLatestDialog())
        // the device creates the preview surface
        shadowOf(main.sv_camera).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(main.sv_camera.holder) }
        val camera = main.sv_camera.getmCamera()!!
        assertTrue(shadowOf(camera).isPreviewing)
        // Each click moves the flash one step along this order (auto, on, off), and the test
        // checks both the camera parameter and the icon's source drawable.
        val modes = listOf(Camera.Parameters.FLASH_MODE_AUTO to R.drawable.icon_flashlight_auto,
            Camera.Parameters.FLASH_MODE_ON to R.drawable.icon_flashlight_on,
            Camera.Parameters.FLASH_MODE_OFF to R.drawable.icon_flashlight_off)
        for ((mode, icon) in modes) {
            main.flashlight.performClick()
            assertEquals(mode, camera.parameters.flashMode)
            assertEquals(icon, shadowOf(main.flashlight_icon.drawable).createdFromResId)
        }
        tap(main.img_camrea)
        assertEquals(90, OcrManager.degree)
        started<OCRResultActivity>()
    }

    @Test
    fun freeUsesLeftTodayComeFromTheDateCountRecord() {
        // Each pair is a stored "date,count" record and the count shown as left: no record or one
        // from an old day gives 3, and today's record shows its own count of 1.
        for ((record, left) in listOf("" to "3", "2000.01.01,0" to "3", "$today,1" to "1")) {
            writeFreeUses(record)
            launch<MainActivity>()
            assertEquals(record, app.getString(R.string.string_remaining_times, left), remainingText())
        }
        // shown once per visit
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shown = ShadowDialog.getShownDialogs().size
        controller.pause().resume()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun withNoFreeUseLeftTheShutterOffersVip() {
        writeFreeUses("$today,0")
        val main = launch<MainActivity>()
        assertEquals(app.getString(R.string.string_remaining_times_0), remainingText())
        ShadowDialog.getLatestDialog().dismiss()
        tap(main.img_camrea)
        // getShownDialogs also keeps dismissed dialogs, so 2 means the launch dialog plus the one
        // the shutter opened.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.buy_vip_textview).performClick()
        next<OpenVipActivity>()
    }

    @Test
    fun withoutNetworkTheShutterOffersTheHistory() {
        prefs.setString(Constant.isAuth, "1")
        val main = launch<MainActivity>()
        // The network goes off only after launch, so only the shutter sees it missing.
        offline()
        tap(main.img_camrea)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.no_internet_history).performClick()
        next<HistoryActivity>()
    }

    /** Picks [file] in the album picker; returns the picker's result as MainActivity gets it. */
    private fun pickFromAlbum(main: MainActivity, file: File): Triple<Intent, Int, Intent?> {
        // The album button starts the Matisse picker, which the test then launches itself from the
        // recorded intent.
        tap(main.button_photo_album)
        val pickerIntent = shadowOf(app).nextStartedActivity
        val picker = launch<MatisseActivity>(pickerIntent)
        // The picker asks the system for content, and the test answers as if the user had chosen
        // the file.
        val system = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, system.action)
        shadowOf(picker).receiveResult(system, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // A dialog is closed only if it is still showing; getLatestDialog still returns it
        // afterwards, which the refusal test depends on to read its message.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss()
        idle()
        assertTrue(picker.isFinishing)
        // The picker's own start intent is returned as the request, so the caller can feed the
        // result straight back to MainActivity.
        return Triple(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * Writes a blank PNG of exactly width by height pixels, named after its size, in the app's
     * files directory.
     */
    private fun picture(width: Int, height: Int): File {
        val file = File(app.filesDir, "${width}x$height.png")
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    @Test
    fun albumPictureOpensTheResultScreen() {
        prefs.setString(Constant.isAuth, "1")
        val main = launch<MainActivity>()
        val (request, code, data) = pickFromAlbum(main, wordsPicture())
        assertEquals(Activity.RESULT_OK, code)
        shadowOf(main).receiveResult(request, code, data)
        assertEquals(480, OcrManager.bitmap!!.width)
        assertTrue(OcrManager.listFileEntity[0].path.endsWith("words.jpg"))
        started<OCRResultActivity>()
    }

    @Test
    fun albumRefusesSmallAndUnreadablePictures() {
        prefs.setString(Constant.isAuth, "1")
        val main = launch<MainActivity>()
        // 30x31 and 31x30 are both refused while 31x31 is accepted, so each side must be at least
        // 31 px on its own.
        for (size in listOf(30 to 31, 31 to 30)) {
            val (_, code, _) = pickFromAlbum(main, picture(size.first, size.second))
            assertEquals(Activity.RESULT_CANCELED, code)
            assertEquals(app.getString(R.string.string_error_pic), shadowOf(ShadowDialog.getLatestDialog() as android.app.AlertDialog).message)
        }
        assertEquals(Activity.RESULT_OK, pickFromAlbum(main, picture(31, 31)).second)
        // the picture is gone by the time the app reads it
        val gone = picture(64, 64)
        // The pick succeeds, and the file is deleted before MainActivity reads it; the screen must
        // then show the photo error toast and start nothing.
        val (request, code, data) = pickFromAlbum(main, gone)
        gone.delete()
        shadowOf(main).receiveResult(request, code, data)
        assertEquals(app.getString(R.string.string_photo_error), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
