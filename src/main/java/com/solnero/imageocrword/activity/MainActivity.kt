/*
 * Shows a live camera view and lets the user either shoot a photo or pick one gallery image, then
 * hands the decoded bitmap and its rotation to OcrManager and opens OCRResultActivity. Both
 * capture paths pass a fast-click check, a network check and a quota gate: unless the stored
 * isAuth value is "1", the daily free count in time must be above zero, or the free-time dialog
 * appears instead. Each onResume runs initData, which reloads that count and posts a delayed
 * message to MyHandler so the flash mode kept in flashlightTurnOn is applied to the camera again.
 * The flashlight button cycles that mode off, auto, on, then back to off.
 */
package com.solnero.imageocrword.activity

import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.hd.pdfconverter.model.LocalBean.FileEntity
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.Constant.cameraStatue
import com.solnero.imageocrword.Constant.isAuth
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.Mine.MineActivity
import com.solnero.imageocrword.activity.Mine.OpenVipActivity
import com.solnero.imageocrword.activity.Ocr.OCRResultActivity
import com.solnero.imageocrword.filter.PicSizeFilter
import com.solnero.imageocrword.manager.OcrManager
import com.solnero.imageocrword.util.CamParaUtil
import com.solnero.imageocrword.util.FileUtils
import com.solnero.imageocrword.util.ImageUtils
import com.solnero.imageocrword.util.SharedPreferencesUtil
import com.solnero.imageocrword.widget.GlideEngine
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import kotlinx.android.synthetic.main.activity_main.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class MainActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request code passed to Matisse.forResult and matched in onActivityResult to recognise the
     * gallery pick.
     */
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Last decoded image, from camera JPEG bytes or from the picked file; it stays null when
     * decoding fails, which isImageError detects.
     */
    internal var bitmap: Bitmap? = null
    /**
     * Blocks repeated takePhoto calls; it is cleared only inside jpegPictureCallback, so until a
     * picture arrives every further camera tap is ignored.
     */
    private var isClick = true
    /**
     * Current flash mode; it outlives pause and resume so MyHandler can apply it again to the
     * camera.
     */
    private var flashlightTurnOn = cameraStatue.off
    /**
     * Toggled by the base class network callbacks; the click handlers query connectivity directly
     * through ProjectUtil instead.
     */
    var isNetWorkAvilible = true
    /**
     * Free uses left today, defaulting to 3; it gates the camera and album buttons for users whose
     * isAuth value is not "1".
     */
    var time = 3
    /**
     * Keeps the free-time dialog to one automatic showing per activity instance, even though
     * initData runs on every resume.
     */
    var ishowDialog = false
    private var savePath :String? = null
    override var MobPageTag: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        MobPageTag = getString(R.string.string_main_activity_mob_key)
        setListener()
    }

    // Re-applies the selected flash mode once the camera is available
    inner class MyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            // The message can arrive before the camera view has a camera; in that case nothing is
            // applied and there is no retry.
            if (sv_camera.getmCamera() == null) {
                return
            }
            if (flashlightTurnOn == cameraStatue.off) {
                CamParaUtil.turnOff(sv_camera.getmCamera())
                flashlight_icon.setImageResource(R.drawable.icon_flashlight_off)
            } else if (flashlightTurnOn == cameraStatue.auto) {
                CamParaUtil.turnAuto(sv_camera.getmCamera())
                flashlight_icon.setImageResource(R.drawable.icon_flashlight_auto)
            } else {
                CamParaUtil.turnOn(sv_camera.getmCamera())
                flashlight_icon.setImageResource(R.drawable.icon_flashlight_on)
            }
        }
    }

    /**
     * Example: a saved value "today's date,1" gives time 1; a value from another day, or one
     * without exactly one comma, gives 3.
     */
    protected fun initData() {
        if (SharedPreferencesUtil.getInstance().getString(isAuth) != "1") {
            // Saved value has the form "date,remaining count"; a new day resets the count
            val freetime = ProjectUtil.getSaveFreeTime(this)
            val arr = freetime.split(",")
            if (arr.size == 2) {
                val s = SimpleDateFormat("yyyy.MM.dd").format(Date())
                if (arr[0] == s) {
                    time = arr[1].toInt()
                } else {
                    time = 3
                }
            } else {
                time = 3
            }
            if (!ishowDialog) {
                showFreeTimeDialog(time)
                ishowDialog = true
            }
        }
        // The one-second delay gives the camera view time to open before MyHandler reapplies the
        // flash; the message code 1 is not inspected by the handler.
        myHandler.sendEmptyMessageDelayed(1, 1000L)
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    protected fun setListener() {
        img_camrea.setOnClickListener(this)
        flashlight.setOnClickListener(this)
        personalcenter.setOnClickListener(this)
        button_photo_album.setOnClickListener(this)
        button_history.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_camrea -> {
                // isNotFastClick returns false for rapid repeat taps, and those taps are dropped.
                if (!ProjectUtil.isNotFastClick()) {
                    return
                }
                if (!ProjectUtil.isNetworkAvaliable(this)) {
                    showNoInternetDialog()
                } else {
                    Log.e("yang", "img_camrea click")
                    // Authorised users skip the free count entirely; others need time > 0 or get
                    // the dialog showing the remaining count.
                    if (SharedPreferencesUtil.getInstance().getString(isAuth) == "1") {
                        takePhoto()
                    } else {
                        if (time > 0) {
                            takePhoto()
                        } else {
                            showFreeTimeDialog(time)
                        }
                    }
                }
            }
            // Each tap moves the flash one step: off to auto, auto to on, on to off, updating the
            // camera, the stored mode and the icon together.
            R.id.flashlight -> if (flashlightTurnOn == cameraStatue.off) {
                CamParaUtil.turnAuto(sv_camera.getmCamera())
                flashlightTurnOn = cameraStatue.auto
                flashlight_icon.setImageResource(R.drawable.icon_flashlight_auto)
            } else if (flashlightTurnOn == cameraStatue.auto) {
                CamParaUtil.turnOn(sv_camera.getmCamera())
                flashlightTurnOn = cameraStatue.on
                flashlight_icon.setImageResource(R.drawable.icon_flashlight_on)
            } else {
                CamParaUtil.turnOff(sv_camera.getmCamera())
                flashlightTurnOn = cameraStatue.off
                flashlight_icon.setImageResource(R.drawable.icon_flashlight_off)
            }

            R.id.button_history ->{
                if (ProjectUtil.isNotFastClick()){
                    startActivity(Intent(this,HistoryActivity::class.java))
                }
            }
            R.id.personalcenter -> {
                if (!ProjectUtil.isNotFastClick()) {
                    return
                }
                startActivity(Intent(this, MineActivity::class.java))

            }

            R.id.button_photo_album -> {
                if (!ProjectUtil.isNotFastClick()) {
                    return
                }
                if (!ProjectUtil.isNetworkAvaliable(this)) {
                    showNoInternetDialog()
                } else {
                    if (SharedPreferencesUtil.getInstance().getString(isAuth) == "1") {
                        choicePhotoWrapper()
                    } else {
                        if (time > 0) {
                            choicePhotoWrapper()
                        } else {
                            showFreeTimeDialog(time)
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the activity instance, before onResume first calls initData; the no-argument
     * Handler binds to the looper of the thread constructing it.
     */
    private val myHandler = MyHandler()
    override fun onStop() {
        Log.e("yang", "onStop 1")
        super.onStop()
        Log.e("yang", "onStop 2")
    }

    private fun takePhoto() {
        if (isClick) {
            isClick = false
            // The callback handed over here resets isClick and starts the result screen once the
            // JPEG is ready.
            sv_camera!!.takePhoto(jpegPictureCallback)
        }
    }

    override fun onDestroy() {
        Log.e("yang", "onDestroy 1")
        super.onDestroy()
        Log.e("yang", "onDestroy 1")
    }

    private val jpegPictureCallback: Camera.PictureCallback = object : Camera.PictureCallback {
        override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
            Log.e("yang", "jpegPictureCallback 1")
            // When data is null, bitmap keeps whatever image was decoded earlier.
            if (null != data) {
                bitmap = BitmapFactory.decodeByteArray(data,0,data.size)
            }
            val info = Camera.CameraInfo()
            // Rotation comes from the sensor orientation of camera index 0.
            Camera.getCameraInfo(0, info)
            OcrManager.degree = info.orientation
            OcrManager.bitmap = bitmap
            Log.e("yang", "jpegPictureCallback  2")
            startActivity(Intent(this@MainActivity, OCRResultActivity::class.java))
            isClick = true
        }
    }

    private fun choicePhotoWrapper() {
        // Opens a single-selection picker for JPEG, PNG or BMP images filtered by
        // PicSizeFilter(30, 30); the choice returns through onActivityResult with RC_CHOOSE_PHOTO.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG, MimeType.BMP))
                .countable(false)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .addFilter(PicSizeFilter(30, 30))
                .theme(R.style.Matisse_Dracula)
                .forResult(RC_CHOOSE_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_CHOOSE_PHOTO && resultCode == RESULT_OK) {
            Log.e("yang", "start Runnable")
            val uris = Matisse.obtainResult(data)

            val array = ArrayList<FileEntity>()
            for (uri in uris) {
                // Each picked URI is resolved to a file path so the file's name, size,
                // modification time and extension can be stored in a FileEntity.
                val realFilePath = FileUtils.getRealFilePath(this, uri)
                val file = File(realFilePath)
                val absolutePath = file.absolutePath
                val split = absolutePath.split(".")
                // Extension is the text after the last dot in the whole path: "/a/b/scan.png"
                // gives "png", while a path with no dot gives the whole path back.
                val extension = split[split.size - 1]

                val entity = FileEntity(file.name, file.name, file.length(), file.absolutePath, file.lastModified(), extension)
                array.add(entity)
            }

            // Clearing first also empties the old list object for anyone still holding it; then a
            // fresh copy replaces it.
            OcrManager.listFileEntity.clear()
            OcrManager.listFileEntity = ArrayList(array)

            // Only the first entry is decoded, matching the picker's limit of one selection.
            bitmap = BitmapFactory.decodeFile(array[0].path)

            // Gallery images take their rotation from EXIF data rather than from camera info.
            OcrManager.degree = ImageUtils.getExifOrientation(array[0].path)
            OcrManager.bitmap = bitmap
            if (isImageError()) {
                Toast.makeText(this, R.string.string_photo_error, Toast.LENGTH_SHORT).show()
            } else {
                startActivity(Intent(this, OCRResultActivity::class.java))
            }
        }
    }

    /**
     * Returns true when bitmap is null, because the !! dereference throws and the catch turns that
     * into an error result.
     */
    fun isImageError(): Boolean {
        try {
            var width = bitmap!!.width
        } catch (e: Exception) {
            return true
        }
        return false
    }

    override fun whenNoInternet() {
        isNetWorkAvilible = false
    }

    override fun whenhaveInternet() {
        super.whenhaveInternet()
        isNetWorkAvilible = true
    }

    /**
     * The parameter time shadows the field; a positive count is formatted into
     * string_remaining_times, zero or less shows the fixed zero message, and the buy link opens
     * OpenVipActivity and closes the dialog.
     */
    fun showFreeTimeDialog(time:Int){
        // 定义Dialog布局和参数
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val v = LayoutInflater.from(this).inflate(R.layout.dialog_freetime_layout, null)
        dialog.setContentView(v)
        val close = v.findViewById<ImageView>(R.id.close_button)
        val remainingTimesTextview = v.findViewById<TextView>(R.id.remaining_times_textview)
        val buyVipTextview = v.findViewById<TextView>(R.id.buy_vip_textview)

        if (time>0) {
            val freeTimesString = getString(R.string.string_remaining_times)
            val free = String.format(freeTimesString, time.toString())
            remainingTimesTextview.text = free
        } else {
            remainingTimesTextview.setText(R.string.string_remaining_times_0)
        }
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss();
            }
        })
        buyVipTextview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@MainActivity, OpenVipActivity::class.java))
                dialog.dismiss();
            }
        })

        // 定义Dialog布局和参数
        val dialogWindow = dialog.getWindow()
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.getAttributes()
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT

        // Width wraps the content while height is fixed by the dp_365 dimension, centred on
        // screen.
        lp.height = resources.getDimensionPixelOffset(R.dimen.dp_365)
        dialogWindow.setAttributes(lp)
        dialog.show()
    }

    /**
     * Empty override, so the base status-bar step does nothing on this screen.
     */
    override fun whenStatusBarTranslucent() {}
}
