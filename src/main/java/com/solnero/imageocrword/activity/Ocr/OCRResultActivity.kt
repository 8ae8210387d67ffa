/*
 * Shows the OCR result for one image: it either restores a saved recognition from history or
 * processes a new photo off the main thread and uploads it for recognition, then draws one
 * checkbox per recognized word over the image and puts the joined text in an editable box. Shared
 * state lives in OcrManager: the bitmap, the word data, the parallel lists of word text, word
 * rectangles and selection slots, and txtContent, the current text that the copy, share and
 * translate tabs read. For a new photo, control goes from onCreate to ProcessImage on the thread
 * pool, then to mHandler on the main thread, then to upload, and on a successful reply to
 * initData. A history entry goes straight to initData. Word checkboxes report back through
 * onItemClick, which rebuilds txtContent from the selected slots, and the translate tab opens a
 * bottom sheet whose language wheel keeps positions offset by 2 from list indices.
 */
package com.solnero.imageocrword.activity.Ocr

import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.garsalix.pdfchanger.listener.OnClickListener
import com.google.gson.Gson
import com.hd.pdfconverter.api.BaseApi
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.BaseActivity
import com.solnero.imageocrword.manager.OcrManager
import com.solnero.imageocrword.model.LocalBean.Language
import com.solnero.imageocrword.model.WebBean.Translation.TranslationData
import com.solnero.imageocrword.model.WebBean.ocr.OCRResultData
import com.solnero.imageocrword.util.FileUtils
import com.solnero.imageocrword.util.ImageUtils
import com.solnero.imageocrword.util.SharedPreferencesUtil
import com.solnero.imageocrword.util.ThreadPool
import com.solnero.imageocrword.widget.HttpUrlConnectionAsyncTask
import com.solnero.imageocrword.widget.ImageLayout
import com.solnero.imageocrword.widget.WheelView
import com.milavio.henan.util.LiteOrmManager
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap

class OCRResultActivity : BaseActivity(), OnClickListener {

    /**
     * Path of the image this result belongs to. ProcessImage sets it for a new photo, and initData
     * takes it from the stored record for history. initData reads it to size the overlay, and
     * upload stores it with the record. It is lateinit, so initData must not run before one of
     * those assignments.
     */
    private lateinit var savePath: String
    /**
     * Slides the result panel up once the history image has been shown; onCreate posts what 1 here
     * after 500 ms. The resultIsTop check stops a panel the user already raised from moving up a
     * second time, which would push it another dp_201.
     */
    private val historyHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when {
                msg.what == 1 && !resultIsTop ->
                    findViewById<LinearLayout>(R.id.button_preview_contain).animate().setDuration(500).translationYBy(-resources.getDimension(R.dimen.dp_201))
                        .apply {
                            // The apply block runs as soon as the animation is set up, not when it
                            // ends, so the flag flips at once and a repeated message in the
                            // meantime is ignored.
                            findViewById<TextView>(R.id.edit_textview).animate().setDuration(500).alpha(1f).start()
                            resultIsTop = true
                        }
            }
        }
    }
    /**
     * Created on the main thread, so handleMessage runs there. ProcessImage posts what 1 from the
     * pool thread when the processed bitmap is ready, and only then does this handler touch views
     * and start the upload.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                findViewById<ImageLayout>(R.id.imagelayout).imgBg.setImageBitmap(OcrManager.bitmap)
                Log.e("dev", "start upload")
                upload()
            }
        }
    }
    lateinit var wheelview: WheelView
    lateinit var cancel_btn: TextView
    lateinit var submit_btn: TextView
    lateinit var select_language: TextView
    /**
     * True while the result panel is raised. Every slide by dp_201 checks and flips it, so the
     * panel only moves between its two positions. onCreate sets it false after lowering the panel.
     */
    var resultIsTop = true
    /**
     * Set only when initData shows the first-open hint.
     */
    var isFirst = false
    override var MobPageTag = ""
    /**
     * Tracks whether every word is selected. The select tab uses it to choose between
     * cancelAllSelect and allSelect, and onItemClick clears it when any slot is -1.
     */
    var allSelect = true
    /**
     * Wheel positions of the source and target languages, kept 2 higher than the index into the
     * language list and the language string array, so 2 means index 0. OcrManager.sourcePosition
     * and targetPosition hold the last confirmed pair, used to roll back on cancel.
     */
    var sourcePosition = 0
    var targetPosition = 1
    /**
     * Tells the shared wheel dialog which side it edits: true for the source language, false for
     * the target.
     */
    var isfromClick = false
    lateinit var translationDialog: Dialog
    lateinit var close_button: ImageView
    lateinit var source_language: RelativeLayout
    lateinit var target_language: RelativeLayout
    lateinit var source_text: TextView
    lateinit var target_text: TextView
    lateinit var source_language_textview: TextView
    lateinit var target_language_textview: TextView
    lateinit var language: Language
    lateinit var copy_translation: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_ocrresult)
        findViewById<TextView>(R.id.head_title).setText(getString(R.string.string_ocrresult_title))
        // Starts with the panel lowered by dp_201 and the edit label hidden. The 10 ms animations
        // make this almost instant, and both raise paths later move the panel back up by the same
        // amount.
        findViewById<LinearLayout>(R.id.button_preview_contain).animate().setDuration(10).translationYBy(resources.getDimension(R.dimen.dp_201))
        findViewById<TextView>(R.id.edit_textview).animate().setDuration(10).alpha(0f).start()
        resultIsTop = false
        // Loaded here for every path, since the translate tab reads it even when no result arrives.
        language = Gson().fromJson<Language>(ProjectUtil.getJson(this, "language.json"),
                Language::class.java)
        if (OcrManager.isFromHistory) {
            if (OcrManager.ocrResultData != null) {
                // Saved records keep the raw server reply in json, and the word positions are
                // parsed back out of it, because initData reads wordpostion with !!.
                OcrManager.ocrResultData!!.wordpostion = Gson().fromJson(OcrManager.ocrResultData!!.json, OCRResultData::class.java).wordpostion
            }
            // A bitmap that throws on access counts as unusable. In that case nothing is shown and
            // isFromHistory stays set.
            if (OcrManager.bitmap != null && !isImageError()) {
                if (OcrManager.degree != 0) {
                    Log.e("dev", "getProcessedBitmap 8")
                    // Applies the stored rotation before display; with degree 0 the bitmap is
                    // shown unchanged.
                    OcrManager.bitmap = ImageUtils.rotateBitmapByDegree(OcrManager.bitmap, OcrManager.degree)
                    Log.e("dev", "getProcessedBitmap 9")
                }
                findViewById<ImageLayout>(R.id.imagelayout).imgBg.setImageBitmap(OcrManager.bitmap)
                initData()
                // The panel is raised only after initData has drawn the overlay. isFromHistory is
                // cleared after initData because initData reads it to take savePath from the
                // record.
                historyHandler.sendEmptyMessageDelayed(1, 500)
                OcrManager.isFromHistory = false
            }
        } else {
            // A new recognition starts with no text, so the tabs never act on the last one's.
            OcrManager.txtContent = ""
            if (OcrManager.bitmap == null || isImageError()) {
                Toast.makeText(this, R.string.string_photo_error, Toast.LENGTH_SHORT).show()
            } else {
                // Until processing finishes, the untouched temp file is shown; mHandler later
                // swaps in OcrManager.bitmap.
                findViewById<ImageLayout>(R.id.imagelayout).imgBg.setImageBitmap(BitmapFactory.decodeFile(OcrManager.sourceTempPath))
                // Processing runs on a pool thread, and the result comes back through mHandler.
                ThreadPool.getInstance().executeThread(ProcessImage())
            }
        }

        // Outside the Chinese UI, the tab labels are cleared so the tabs show only their icons.
        if (getString(R.string.string_language) != "Chinese") {
            findViewById<RadioButton>(R.id.tab_copy_btn).setText("")
            findViewById<RadioButton>(R.id.tab_select_btn).setText("")
            findViewById<RadioButton>(R.id.tab_translate_btn).setText("")
            findViewById<RadioButton>(R.id.tab_share_btn).setText("")
        }
        setListener()
    }

    /**
     * Fills the overlay and the text box from OcrManager.ocrResultData. It needs wordpostion and
     * txtcontent, plus savePath or the record's path, or the !! calls throw. onCreate calls it for
     * history, and upload's success reply calls it for a new photo.
     */
    fun initData() {
        MobPageTag = getString(R.string.string_ocrresult_activity_mob_key)
        findViewById<LottieAnimationView>(R.id.scan_view).visibility = View.GONE
        //首次打开
        val firstLoad = SharedPreferencesUtil.getInstance().isFirstLoad(Constant.firstLoad)
        if (firstLoad) {
            isFirst = true
            findViewById<RelativeLayout>(R.id.first_open_contain).visibility = View.VISIBLE
            // The flag is written false at once, so the hint appears on a single run only.
            SharedPreferencesUtil.getInstance().setBoolean(Constant.firstLoad, false)
        }
        // The three lists are rebuilt in step: slot k of each belongs to word k. Every slot starts
        // selected with its own index, so three words give [0, 1, 2].
        OcrManager.resultArrayList.clear()
        OcrManager.rectfArraylist.clear()
        OcrManager.checkBoxSelectPosition.clear()
        OcrManager.ocrResultData?.wordpostion!!.forEach({ i ->
            OcrManager.resultArrayList.add(i.words!!)
            // Converts the server box of left, top, width and height into edge coordinates: left
            // 10, top 20, width 30, height 5 becomes RectF(10, 20, 40, 25).
            OcrManager.rectfArraylist.add(RectF(i.location!!.left, i.location!!.top,
                    i.location!!.left + i.location!!.width, i.location!!.top + i.location!!.height))
            OcrManager.checkBoxSelectPosition.add(OcrManager.ocrResultData?.wordpostion!!.indexOf(i))
            Log.e("dev", "checkBoxSelectPosition " + OcrManager.ocrResultData?.wordpostion!!.indexOf(i))
        })
        // The screen size is cached on the application object and is measured only while it is
        // still zero.
        if (AppApplication.instance()!!.screenWidth == 0 || AppApplication.instance()!!.screenHeigh == 0) {
            val display = windowManager.defaultDisplay
            val point = Point()
            display.getSize(point)
            AppApplication.instance()?.screenWidth = point.x
            AppApplication.instance()?.screenHeigh = point.y
        }
        if (OcrManager.isFromHistory) {
            savePath = OcrManager.ocrResultData?.path!!
        }
        // The overlay scale is the screen width divided by what ImageUtils.getPictureSize returns
        // for the saved image, so a 1080 wide screen and a value of 2160 give 0.5. The scale and
        // the rectangle list must be set before addRects draws the checkboxes.
        findViewById<ImageLayout>(R.id.imagelayout).scaleSize = AppApplication.instance()!!.screenWidth.toFloat()/ ImageUtils.getPictureSize(savePath)
        findViewById<ImageLayout>(R.id.imagelayout).rectFArrayList = OcrManager.rectfArraylist
        findViewById<ImageLayout>(R.id.imagelayout).addRects()
        // replaceFirst drops only the first CRLF, which removes a leading line break from the
        // joined text. setText also fires the watcher below, which writes the same value to
        // txtContent.
        findViewById<EditText>(R.id.content_edittext).setText(OcrManager.ocrResultData?.txtcontent!!.replaceFirst("\r\n", ""))
        OcrManager.txtContent = OcrManager.ocrResultData?.txtcontent!!.replaceFirst("\r\n", "")
    }

    /**
     * Attaches all handlers once from onCreate. The tabs read OcrManager.txtContent at click time,
     * so they act on whatever the text box or the word selection last produced.
     */
    fun setListener() {
        // The overlay calls onItemClick with a word index and its checkbox on each toggle.
        findViewById<ImageLayout>(R.id.imagelayout).listener = this
        findViewById<LinearLayout>(R.id.head_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // swallows taps on the scan animation
        findViewById<LottieAnimationView>(R.id.scan_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })
        // Every edit, including each setText call in this class, copies the box into txtContent,
        // so hand edits also feed copy, share and translate. Empty text is centered, and other
        // text starts at the top.
        findViewById<EditText>(R.id.content_edittext).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                OcrManager.txtContent = findViewById<EditText>(R.id.content_edittext).text.toString()
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.content_edittext).text.toString())) {
                    findViewById<EditText>(R.id.content_edittext).gravity = Gravity.CENTER
                } else {
                    findViewById<EditText>(R.id.content_edittext).gravity = Gravity.TOP
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Toggles the panel between its two positions by the same dp_201, flipping resultIsTop and
        // turning the arrow 180 degrees each time.
        findViewById<LinearLayout>(R.id.button_preview_right_container).setOnClickListener({
            if (resultIsTop) {
                findViewById<LinearLayout>(R.id.button_preview_contain).animate().translationYBy(resources.getDimension(R.dimen.dp_201))
                findViewById<TextView>(R.id.edit_textview).animate().alpha(0f).start()
                resultIsTop = false
            } else {
                findViewById<LinearLayout>(R.id.button_preview_contain).animate().translationYBy(-resources.getDimension(R.dimen.dp_201))
                findViewById<TextView>(R.id.edit_textview).animate().alpha(1f).start()
                resultIsTop = true
            }
            findViewById<ImageView>(R.id.right_icon).animate().rotationBy(180f).start()
        })

        findViewById<TextView>(R.id.first_open_app_description2).setOnClickListener({
            if (ProjectUtil.isNotFastClick()) {
                findViewById<RelativeLayout>(R.id.first_open_contain).visibility = View.GONE
            }
        })
        // Ignores rapid repeat taps, then checks the network, then the text; translation needs
        // both.
        findViewById<RadioButton>(R.id.tab_translate_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ProjectUtil.isNotFastClick()) {
                    if (!ProjectUtil.isNetworkAvaliable(this@OCRResultActivity)) {
                        showNoInternetDialog()
                    } else {
                        if (TextUtils.isEmpty(OcrManager.txtContent)) {
                            showEmptyDialog()
                        } else {
                            showTranslationDialog()
                        }
                    }
                }
            }
        })
        // Copy has no fast-click guard, and any leading CRLF is stripped before copying.
        findViewById<RadioButton>(R.id.tab_copy_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (TextUtils.isEmpty(OcrManager.txtContent)) {
                    showEmptyDialog()
                } else {
                    FileUtils.copy(OcrManager.txtContent.replaceFirst("\r\n", ""), this@OCRResultActivity)
                }
            }
        })
        // Acts only once a result with word positions exists. The label changes only in the
        // Chinese UI, while the icon changes in every language.
        findViewById<RadioButton>(R.id.tab_select_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (OcrManager.ocrResultData != null && OcrManager.ocrResultData?.wordpostion != null) {
                    if (allSelect) {
                        if (getString(R.string.string_language) == "Chinese") {
                            findViewById<RadioButton>(R.id.tab_select_btn).setText(getString(R.string.string_tab_5))
                        }
                        val select = resources.getDrawable(R.drawable.icon_qx)
                        findViewById<RadioButton>(R.id.tab_select_btn).setCompoundDrawablesRelativeWithIntrinsicBounds(null, select, null, null)
                        cancelAllSelect()
                        allSelect = false
                    } else {
                        if (getString(R.string.string_language) == "Chinese") {
                            findViewById<RadioButton>(R.id.tab_select_btn).setText(getString(R.string.string_tab_2))
                        }
                        val select = resources.getDrawable(R.drawable.icon_qxqx)
                        findViewById<RadioButton>(R.id.tab_select_btn).setCompoundDrawablesRelativeWithIntrinsicBounds(null, select, null, null)
                        allSelect()
                        allSelect = true
                    }
                }
            }
        })
        findViewById<RadioButton>(R.id.tab_share_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (ProjectUtil.isNotFastClick()) {
                    if (TextUtils.isEmpty(OcrManager.txtContent)) {
                        showEmptyDialog()
                    } else {
                        // Each share uses a fresh file name. save writes that file and share then
                        // points to it, so save must come first.
                        filename = System.currentTimeMillis().toString() + ".txt"
                        save()
                        share()
                    }
                }
            }
        })
    }

    /**
     * Returns true when the bitmap is null or reading its width throws.
     */
    fun isImageError(): Boolean {
        return try {
            OcrManager.bitmap!!.width
            false
        } catch (e: Exception) {
            true
        }

    }

    /**
     * Name of the last text file written under Constant.targetFileCache; the share tab sets it.
     */
    var filename: String = ""

    fun share() {
        // From API 24, a file Uri in an intent throws unless the VM policy allows it. Installing
        // an empty policy turns those checks off for the whole process.
        if (Build.VERSION.SDK_INT >= 24) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The Uri is built from the same folder and filename that save wrote to.
        val uri = Uri.fromFile(File(Constant.targetFileCache + File.separator + filename))
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "application/*"
        startActivity(Intent.createChooser(shareIntent, getString(R.string.string_share_to)))
    }

    fun save() {
        FileUtils.saveFile(OcrManager.txtContent, Constant.targetFileCache + File.separator + filename)
    }

    /**
     * Each checkbox slot holds the word index when ticked and -1 when not. The text is then
     * rebuilt from scratch in word order, with each selected word prefixed by CRLF. With words A,
     * B, C and slots [0, -1, 2], the result is CRLF A CRLF C, shown as A CRLF C.
     */
    override fun onItemClick(position: Int, view: View) {
        if ((view as CheckBox).isChecked) {
            Log.e("dev", "isChecked " + position)
            OcrManager.checkBoxSelectPosition.set(position, position)
        } else {
            Log.e("dev", "else isChecked " + position)
            OcrManager.checkBoxSelectPosition.set(position, -1)
        }
        OcrManager.txtContent = ""
        var flag = true
        // flag stays true only if no slot is -1, which tells whether everything is still selected.
        for (index in 0 until OcrManager.checkBoxSelectPosition.size) {
            val i = OcrManager.checkBoxSelectPosition.get(index)
            Log.e("dev", "checkBoxSelectPosition index " + i)
            if (i != -1) {
                Log.e("dev", "checkBoxSelectPosition index!=-1 " + i)
                Log.e("dev", "OcrManager.resultArrayList.size " + OcrManager.resultArrayList.size)
                OcrManager.txtContent = OcrManager.txtContent + "\r\n" + OcrManager.resultArrayList.get(i)
            } else {
                if (getString(R.string.string_language) == "Chinese") {
                    findViewById<RadioButton>(R.id.tab_select_btn).setText(getString(R.string.string_tab_5))
                }
                allSelect = false
                flag = false
            }
            if (i == OcrManager.checkBoxSelectPosition.size - 1) {
                if (getString(R.string.string_language) == "Chinese" && flag) {
                    findViewById<RadioButton>(R.id.tab_select_btn).setText(getString(R.string.string_tab_2))
                }
                allSelect = flag
            }
        }
        // setText fires the watcher, which replaces txtContent with the text as shown, so the
        // leading CRLF built above does not stay in txtContent.
        findViewById<EditText>(R.id.content_edittext).setText(OcrManager.txtContent.replaceFirst("\r\n", ""))
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.content_edittext).text.toString())) {
            findViewById<EditText>(R.id.content_edittext).gravity = Gravity.CENTER
        } else {
            findViewById<EditText>(R.id.content_edittext).gravity = Gravity.TOP
        }
    }

    /**
     * Marks every slot with its own index and ticks every overlay checkbox, then restores the full
     * server text rather than joining words, so hand edits are discarded. checkboxArrayList must
     * hold one box per word.
     */
    fun allSelect(){
        OcrManager.checkBoxSelectPosition.clear()
        for (i in 0 until OcrManager.ocrResultData?.wordpostion!!.size) {
            OcrManager.checkBoxSelectPosition.add(i)
            findViewById<ImageLayout>(R.id.imagelayout).checkboxArrayList[i].isChecked = true
        }
        findViewById<EditText>(R.id.content_edittext).setText(OcrManager.ocrResultData?.txtcontent!!.replaceFirst("\r\n", ""))
        OcrManager.txtContent = OcrManager.ocrResultData?.txtcontent!!.replaceFirst("\r\n", "")
        findViewById<EditText>(R.id.content_edittext).gravity = Gravity.TOP
    }

    /**
     * Sets every slot to -1 and unticks every box, leaving empty, centered text.
     */
    fun cancelAllSelect(){
        OcrManager.checkBoxSelectPosition.clear()
        for (i in 0 until OcrManager.ocrResultData?.wordpostion!!.size) {
            OcrManager.checkBoxSelectPosition.add(-1)
            findViewById<ImageLayout>(R.id.imagelayout).checkboxArrayList[i].isChecked = false
        }
        OcrManager.txtContent = ""
        findViewById<EditText>(R.id.content_edittext).setText(OcrManager.txtContent)
        findViewById<EditText>(R.id.content_edittext).gravity = Gravity.CENTER
    }

    /**
     * Sends the processed image with signed form fields to the quickocr endpoint. Both callbacks
     * clear OcrManager.isprocessed. An error closes the activity, while a reply with code 10000 is
     * stored as a history record and drawn through initData.
     */
    fun upload() {
        val realFilePath = OcrManager.listFileEntity[0].path
        // Trailing empty pieces are dropped, so the last element is the file name of the path.
        val split = realFilePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val params = LinkedHashMap<String, String>()
        params["deviceid"] = ProjectUtil.getMD5(ProjectUtil.getIMEI(this))
        params["filename"] = FileUtils.stringFilter(split[split.size - 1])
        params["isposition"] = "2"
        params["productinfo"] = "YOUR_PRODUCT_INFO"
        params["timestamp"] = ProjectUtil.getServerTime().toString()

        // The user token is added only when the user is logged in. Because it is inserted before
        // signing, it becomes part of the signed string.
        val isLogin = SharedPreferencesUtil.getInstance().getBoolean(Constant.isLogin)
        if (isLogin) {
            params["usertoken"] = SharedPreferencesUtil.getInstance().getString(Constant.token)
        }

        // request signature: MD5 of "key=value&..." (without the trailing '&') plus the salt
        var md5param = ""
        // LinkedHashMap keeps insertion order, so the fields are signed in the order they were
        // added above.
        for ((key, value) in params) {
            md5param = md5param + key + "=" + value + "&"
        }
        md5param = md5param.substring(0, md5param.length - 1) + "YOUR_SIGN_SALT"
        // datasign is added after the string is built, so it is not part of its own input.
        params["datasign"] = ProjectUtil.getMD5(md5param)
        val url = BaseApi().APP_PDF_HTTP+"api/v4/quickocr"
        val httpUrlConnectionAsyncTask= HttpUrlConnectionAsyncTask()
        httpUrlConnectionAsyncTask.uploadFile(object : HttpUrlConnectionAsyncTask.OnHttpProgressUtilListener {
            override fun onError(e: String?) {
                Log.e("dev", e.toString())
                OcrManager.isprocessed = false
                Toast.makeText(this@OCRResultActivity, getString(R.string.string_ocr_fail), Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun onProgress(arg: Long) {
            }

            override fun onSuccess(t: String?) {
                Log.e("dev","over upload")
                Log.e("dev",t)
                OcrManager.isprocessed = false
                // A reply that parses to null or carries a code other than 10000 only shows a
                // failure toast; the panel is still raised below.
                OcrManager.ocrResultData = Gson().fromJson<OCRResultData>(t, OCRResultData::class.java)
                if (OcrManager.ocrResultData != null && OcrManager.ocrResultData!!.code == 10000) {
                    val data = HashMap<String, Any>()
                    data.put("userID", SharedPreferencesUtil.getInstance().getString(Constant.uid))

                    data.put("AppType", "国内版")
                    MobclickAgent.onEventObject(this@OCRResultActivity,  "pic_recognize", data)

                    // Only users whose isAuth value is not 1 keep a daily counter in freetime.txt,
                    // stored as date,count.
                    if (SharedPreferencesUtil.getInstance().getString(Constant.isAuth) != "1") {
                        val freeTimeFilePath = Constant.deviceIDPath + File.separator + "freetime.txt"
                        val savaFreeTime = ProjectUtil.getSaveFreeTime(this@OCRResultActivity)
                        // With no saved value, today's server date is written with a count of 2.
                        if (TextUtils.isEmpty(savaFreeTime)) {
                            var file = File(freeTimeFilePath)
                            if (!file.parentFile.exists()) {
                                file.parentFile.mkdirs()
                            }
                            FileUtils.saveText(ProjectUtil.timeStamp2DateYYYYMMDD(ProjectUtil.getServerTime().toString(), null) + ",2", freeTimeFilePath)
                        } else {
                            val split1 = savaFreeTime.split(",")
                            if (split1.size == 2) {
                                // On the same day, the count drops by one but never below zero, so
                                // 2 becomes 1 and 0 stays 0. On another day it resets to 2. A
                                // value without exactly two parts is left unwritten.
                                if (split1[0] == SimpleDateFormat("yyyy.MM.dd").format(Date())) {
                                    val freetime = split1[1].toInt()
                                    if (freetime >= 1) {
                                        FileUtils.saveText(ProjectUtil.timeStamp2DateYYYYMMDD(ProjectUtil.getServerTime().toString(), null) + "," + (freetime - 1), freeTimeFilePath)
                                    } else {
                                        FileUtils.saveText(ProjectUtil.timeStamp2DateYYYYMMDD(ProjectUtil.getServerTime().toString(), null) + "," + 0, freeTimeFilePath)
                                    }
                                } else {
                                    FileUtils.saveText(ProjectUtil.timeStamp2DateYYYYMMDD(ProjectUtil.getServerTime().toString(), null) + "," + 2, freeTimeFilePath)
                                }
                            }
                        }
                    }
                    // The raw reply is kept in json so that opening this record from history can
                    // parse wordpostion again, and path lets initData find the image.
                    OcrManager.ocrResultData?.path = savePath
                    OcrManager.ocrResultData?.date = ProjectUtil.timeStamp2Date(ProjectUtil.getServerTime().toString(), null)
                    OcrManager.ocrResultData?.json = t
                    LiteOrmManager.getLiteOrm(this@OCRResultActivity)?.save(OcrManager.ocrResultData)
                    // initData runs before the panel is raised, so the text is in place when it
                    // slides up.
                    initData()
                } else {
                    Toast.makeText(this@OCRResultActivity, getString(R.string.string_ocr_fail), Toast.LENGTH_SHORT).show()
                }
                // The panel slides up after both a successful and a failed response, unless the
                // toggle has already moved it up.
                if (!resultIsTop) {
                    findViewById<LinearLayout>(R.id.button_preview_contain).animate().setDuration(500).translationYBy(-resources.getDimension(R.dimen.dp_201))
                    findViewById<TextView>(R.id.edit_textview).animate().setDuration(500).alpha(1f).start()
                    resultIsTop = true
                }
            }
        }, url, ImageUtils.image2byte(OcrManager.listFileEntity[0].path), params)
    }

    /**
     * Builds the translation sheet in a fixed order: find the views, attach the listeners, then
     * fill the data and show it. Analytics page tracking starts here and ends when the close
     * button is tapped.
     */
    fun showTranslationDialog() {
        translationDialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val inflate: View =  LayoutInflater.from(this).inflate(R.layout.dialog_translate_layout, null)
        val key = getString(R.string.string_translation_mob_key)
        MobclickAgent.onPageStart(key)
        MobclickAgent.onResume(this)
        initTranslationDialogView(inflate)
        setTranslationDialogViewListener()
        initTranslationDialogViewData(inflate)
    }

    fun initTranslationDialogView(inflate: View) {
        close_button = inflate.findViewById(R.id.close_button)
        source_language = inflate.findViewById(R.id.source_language)
        target_language = inflate.findViewById(R.id.target_language)
        source_text = inflate.findViewById(R.id.source_text)
        target_text = inflate.findViewById(R.id.target_text)
        source_language_textview = inflate.findViewById(R.id.source_language_textview)
        target_language_textview = inflate.findViewById(R.id.target_language_textview)
        copy_translation = inflate.findViewById(R.id.copy_translation)
    }

    /**
     * Sets the default pair for the UI language: the Chinese UI translates language 0 into
     * language 1, and other UIs do the reverse. The wheel positions are set to index plus 2 and
     * copied into OcrManager as the confirmed pair. The first translation request starts before
     * the sheet is shown.
     */
    fun initTranslationDialogViewData(inflate: View) {
        source_text.setText(OcrManager.txtContent)
        if (getString(R.string.string_language) == "Chinese") {

            source_language_textview.setText(language.language.get(0).cn)
            target_language_textview.setText(language.language.get(1).cn)
            OcrManager.fanyifrom = language.language.get(0).code
            OcrManager.fanyito = language.language.get(1).code
            sourcePosition = 2
            targetPosition = 3
        } else {
            source_language_textview.setText(language.language.get(1).en)
            target_language_textview.setText(language.language.get(0).en)
            OcrManager.fanyifrom = language.language.get(1).code
            OcrManager.fanyito = language.language.get(0).code
            sourcePosition = 3
            targetPosition = 2
        }
        OcrManager.sourcePosition = sourcePosition
        OcrManager.targetPosition = targetPosition
        //翻译接口
        OcrManager.quickfanyi(TranslationListener())
        translationDialog.setContentView(inflate)
        val dialogWindow = translationDialog.getWindow()
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.getAttributes()
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.setAttributes(lp)
        translationDialog.show()
    }

    fun setTranslationDialogViewListener() {
        close_button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                translationDialog.dismiss()
                val key = getString(R.string.string_translation_mob_key)
                MobclickAgent.onPageEnd(key)
                MobclickAgent.onPause(this@OCRResultActivity)
            }
        })
        // Both language rows open the same wheel, and isfromClick tells it which side to edit.
        source_language.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isfromClick = true
                showWheelViewDialog()
            }
        })
        target_language.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isfromClick = false
                showWheelViewDialog()
            }
        })
        copy_translation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Copies the last successful translation stored by TranslationListener.
                FileUtils.copy(OcrManager.translationData.txtcontent, this@OCRResultActivity)
            }
        })
    }

    /**
     * Picks a language on a wheel. While the user scrolls, onSelected writes the new position
     * straight into the activity field. Submit commits it to OcrManager and requests a new
     * translation, and cancel restores the last confirmed pair.
     */
    fun showWheelViewDialog() {
        val dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val inflate: View =  LayoutInflater.from(this).inflate(R.layout.wheelview_layout, null)
        wheelview = inflate.findViewById(R.id.wheel_view)
        cancel_btn = inflate.findViewById(R.id.cancel_btn)
        submit_btn = inflate.findViewById(R.id.submit_btn)
        select_language = inflate.findViewById(R.id.select_language)
        if (getString(R.string.string_language) == "Chinese") {
            select_language.visibility = View.VISIBLE
        } else {
            select_language.visibility = View.GONE
        }
        val languageStringArray = resources.getStringArray(R.array.language)
        wheelview.setItems(languageStringArray)
        if (isfromClick) {
            // The wheel is seeded with the position minus 2, so a stored 3 selects entry 1.
            wheelview.setSeletion(sourcePosition - 2)
        } else {
            wheelview.setSeletion(targetPosition - 2)
        }
        cancel_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sourcePosition = OcrManager.sourcePosition
                targetPosition = OcrManager.targetPosition
                dialog.dismiss()
            }
        })
        submit_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isfromClick) {
                    // Subtracting 2 maps the stored position back to the shared index of the
                    // string array and the language list, so a stored 2 picks entry 0 of both.
                    source_language_textview.setText(languageStringArray.get(sourcePosition - 2))
                    OcrManager.fanyifrom = language.language.get(sourcePosition - 2).code
                } else {
                    target_language_textview.setText(languageStringArray.get(targetPosition - 2))
                    OcrManager.fanyito = language.language.get(targetPosition - 2).code
                }
                OcrManager.sourcePosition = sourcePosition
                OcrManager.targetPosition = targetPosition
                //翻译接口
                OcrManager.quickfanyi(TranslationListener())

                dialog.dismiss()
            }
        })
        wheelview.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                if (isfromClick) {
                    sourcePosition = selectedIndex
                } else {
                    targetPosition = selectedIndex
                }
            }
        })
        dialog.setContentView(inflate)
        val dialogWindow = dialog.getWindow()
        // Back presses and outside taps do not close it, so the dialog closes only through cancel
        // or submit, and the positions are always either committed or rolled back.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp = dialogWindow.getAttributes()
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.setAttributes(lp)
        dialog.show()
    }

    /**
     * Centered notice shown when the copy, share or translate tab finds txtContent empty.
     */
    fun showEmptyDialog() {
        var dialog = Dialog(this, R.style.ActionSheetDialogStyle)
        val inflate: View =  LayoutInflater.from(this).inflate(R.layout.dialog_empty_layout, null)
        val close: TextView = inflate.findViewById(R.id.empty_close)
        close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

        dialog.setContentView(inflate)
        val dialogWindow = dialog.getWindow()
        dialogWindow.setGravity(Gravity.CENTER)
        val lp = dialogWindow.getAttributes()
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialogWindow.setAttributes(lp)
        dialog.show()
    }

    /**
     * Runs on the thread pool. With no bitmap it returns silently, and no upload starts.
     */
    private inner class ProcessImage : Runnable {

        override fun run() {
            if (OcrManager.bitmap == null) {
                return
            }
            Log.e("dev", "ProcessImage save start")
            // savePath is read from OcrManager.listFileEntity after getProcessedBitmap returns,
            // and upload later reads the same first entry for the bytes it sends.
            OcrManager.getProcessedBitmap()
            savePath = OcrManager.listFileEntity[0].path
            // Views must not be touched from this thread, so the main-thread handler shows the
            // bitmap and starts the upload.
            val message = Message()
            message.what = 1
            mHandler.sendMessage(message)
            Log.e("dev", "save over")
        }

    }
    /**
     * Drops a pending processed-image message so upload does not start after the activity is gone.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Receives translation replies, and only code 10000 updates the sheet. That reply is kept in
     * OcrManager.translationData for the copy button. Errors are only logged, so the target text
     * keeps its previous value.
     */
    inner class TranslationListener : Observer<TranslationData> {
        override fun onError(e: Throwable) {
            Log.e("dev", "");
        }

        override fun onComplete() {
        }

        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: TranslationData) {
            if (t.code == 10000) {
                var data = HashMap<String, Any>()
                data.put("userID", SharedPreferencesUtil.getInstance().getString(Constant.uid))
                data.put("sourceLanguageType", OcrManager.fanyifrom)
                data.put("targetLanguageType", OcrManager.fanyito)
                data.put("AppType", "国内版")
                MobclickAgent.onEventObject(this@OCRResultActivity,  "translation_event", data)
                target_text.text = t.txtcontent
                OcrManager.translationData = t
            }
        }
    }

    override fun whenhaveInternet() {
        super.whenhaveInternet()
    }

    override fun whenNoInternet() {
    }

    /**
     * Sizes the status bar spacer to the status bar height so the header sits below it.
     */
    override fun whenStatusBarTranslucent() {
        findViewById<View>(R.id.status_bar).visibility = View.VISIBLE
        val layoutParams = findViewById<View>(R.id.status_bar).layoutParams
        layoutParams.height = ProjectUtil.getStateBar(this)
        findViewById<View>(R.id.status_bar).layoutParams = layoutParams
    }
}
