/*
 * Shows the saved OCR results as a swipeable list, newest first, and lets the user filter, share,
 * delete or reopen them. All actions work on queryData: initData and search refill it from the
 * database, the swipe menu and the bottom bar remove rows from it, and onItemClick reads from it
 * by position. A "manager" mode, tracked by isVISIBLE and mirrored into the adapter's
 * isFileManager, turns on multi-selection through the adapter's waitForDeleteOCRResultData list
 * and the bottom bar. Sharing always writes a text file into Constant.targetFileCache first and
 * then hands that file to a system chooser.
 */
package com.solnero.imageocrword.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.garsalix.pdfchanger.listener.OnClickListener
import com.solnero.androidpdfchanger.util.ProjectUtil
import com.solnero.imageocrword.AppApplication
import com.solnero.imageocrword.Constant
import com.solnero.imageocrword.R
import com.solnero.imageocrword.activity.Ocr.OCRResultActivity
import com.solnero.imageocrword.adapter.HistoryAdapter
import com.solnero.imageocrword.manager.OcrManager
import com.solnero.imageocrword.model.WebBean.ocr.OCRResultData
import com.solnero.imageocrword.util.FileUtils
import com.solnero.imageocrword.util.ImageUtils
import com.litesuits.orm.db.assit.QueryBuilder
import com.milavio.henan.util.LiteOrmManager
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import kotlinx.android.synthetic.main.activity_history.*
import java.io.File
import java.util.regex.Pattern

class HistoryActivity : BaseActivity(), OnClickListener {
    private var historyAdapter: HistoryAdapter? = null
    /**
     * Rows currently shown, ordered by descending id; the adapter gets this list, and search
     * refills it in place instead of replacing it.
     */
    private var queryData: ArrayList<OCRResultData>? = ArrayList()
    /**
     * True while manager (multi-select) mode is on; the header button, the bulk delete and the
     * swipe delete all flip or reset it.
     */
    private var isVISIBLE = false
    override var MobPageTag: String = ""

    /**
     * Expects a file with this name to already exist in Constant.targetFileCache, so callers run
     * save with the same name first.
     */
    fun share(filename: String) {
        if (Build.VERSION.SDK_INT >= 24) {
            val builder =
                StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
        }
        val intent =
            Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_STREAM,
            Uri.fromFile(File(Constant.targetFileCache + File.separator + filename)))
        intent.type = "application/*"
        startActivity(Intent.createChooser(intent, getString(R.string.string_share_to)))
    }

    /**
     * The value must be non-null, because the !! throws a NullPointerException before anything is
     * written.
     */
    fun save(filename: String, value: String?) {
        FileUtils.saveFile(value!!, Constant.targetFileCache + File.separator + filename)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // initData must run before setListener, which registers on historyAdapter; in the other
        // order the adapter would still be null and its click listener would be skipped silently.
        initData()
        setListener()
    }

    fun initData() {
        MobPageTag = getString(R.string.string_history_activity_mob_key)
        head_right_textview.setVisibility(View.VISIBLE)
        head_right_textview.setText(getString(R.string.string_manager))
        head_title.setText(getString(R.string.string_history_title))
        // The list is loaded newest first; if the query yields null, queryData becomes null and
        // the size check below falls to the GONE branch.
        queryData = LiteOrmManager.getLiteOrm(this@HistoryActivity)?.query(
            QueryBuilder<OCRResultData>(OCRResultData::class.java)
                .appendOrderDescBy("id"))
        if (queryData?.size == 0) {
            empty_view_content.visibility = View.VISIBLE
        } else {
            empty_view_content.visibility = View.GONE
        }
        recycler_view!!.setSwipeMenuCreator(swipeMenuCreator)
        recycler_view!!.layoutManager = LinearLayoutManager(this@HistoryActivity)
        recycler_view!!.setSwipeMenuItemClickListener(mMenuItemClickListener)
        historyAdapter = HistoryAdapter(queryData, this@HistoryActivity)
        recycler_view!!.adapter = historyAdapter
        historyAdapter?.notifyDataSetChanged()
    }

    fun setListener() {
        historyAdapter?.setOnClickListener(this)
        head_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@HistoryActivity.onBackPressed()
            }
        })
        // Every keystroke re-runs search, which queries the database again each time.
        file_search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                search(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        head_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Entering manager mode disables the search box so the list cannot be re-filtered
                // while items are selected; leaving it clears any pending selection.
                if (!isVISIBLE) {
                    historyAdapter?.isFileManager = true
                    file_search!!.isEnabled = false
                    bottom_contain!!.visibility = View.VISIBLE
                    head_right_textview!!.text = getString(R.string.string_cancel)
                    all_select!!.isChecked = false
                } else {
                    historyAdapter?.isFileManager = false
                    file_search!!.isEnabled = true
                    bottom_contain!!.visibility = View.GONE
                    head_right_textview!!.text = getString(R.string.string_manager)
                    historyAdapter?.waitForDeleteOCRResultData?.clear()
                }
                // The flag is flipped after the branch, so the branch tests the mode being left.
                isVISIBLE = !isVISIBLE
                historyAdapter?.notifyDataSetChanged()
            }
        })
        all_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A checked box copies every visible row into the selection; unchecking empties
                // it, with no partial state.
                if (all_select!!.isChecked) {
                    historyAdapter?.waitForDeleteOCRResultData?.clear()
                    historyAdapter?.waitForDeleteOCRResultData?.addAll(queryData!!)
                } else {
                    historyAdapter?.waitForDeleteOCRResultData?.clear()
                }
                historyAdapter?.notifyDataSetChanged()
            }
        })
        share_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selected texts are joined with CRLF after each entry, so two selections give
                // "a\r\nb\r\n".
                val stringBuilder = StringBuilder()
                for (data in historyAdapter!!.waitForDeleteOCRResultData) {
                    stringBuilder.append(data.txtcontent)
                    stringBuilder.append("\r\n")
                }
                // The name is the current epoch millis plus ".txt", so each share writes a new
                // file.
                val filename =
                    System.currentTimeMillis().toString() + ".txt"
                save(filename, stringBuilder.toString())
                share(filename)
            }
        })
        delete_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selection is deleted from the database first and then removed from the shown
                // list, so both stay in step.
                LiteOrmManager.getLiteOrm(AppApplication.instance()!!)
                    ?.delete(historyAdapter?.waitForDeleteOCRResultData)
                queryData?.removeAll(historyAdapter!!.waitForDeleteOCRResultData)
                historyAdapter?.waitForDeleteOCRResultData?.clear()
                // When the last row goes, manager mode is left the same way the header's cancel
                // branch leaves it, with isVISIBLE reset to match.
                if (queryData?.size == 0) {
                    empty_view_content!!.visibility = View.VISIBLE
                    historyAdapter?.isFileManager = false
                    file_search!!.isEnabled = true
                    bottom_contain.visibility = View.GONE
                    head_right_textview!!.text = getString(R.string.string_manager)
                    isVISIBLE = false
                } else {
                    empty_view_content!!.visibility = View.GONE
                }
                historyAdapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * An empty query reloads every row; otherwise every row is loaded and kept only if its
     * txtcontent contains the text.
     */
    fun search(s: CharSequence?) {
        queryData?.clear()
        if (TextUtils.isEmpty(s)) {
            queryData?.addAll(
                LiteOrmManager.getLiteOrm(this@HistoryActivity)!!.query(
                    QueryBuilder<OCRResultData>(OCRResultData::class.java)
                        .appendOrderDescBy("id")))
            historyAdapter?.setOcrResultDataArrayList(queryData)
            historyAdapter?.notifyDataSetChanged()
            // head_right is hidden when nothing is shown, so manager mode cannot be entered on an
            // empty list.
            if (!queryData!!.isEmpty()) {
                head_right?.visibility = View.VISIBLE
                empty_view_content.visibility = View.GONE
            } else {
                head_right?.visibility = View.INVISIBLE
                empty_view_content.visibility = View.VISIBLE
            }
        } else {
            // Pattern.quote makes the input a literal, case-insensitive substring test, so typing
            // "a.b" matches "A.B" but not "axb".
            val p =
                Pattern.compile(Pattern.quote(StringBuilder().append(s).toString()), Pattern.CASE_INSENSITIVE)
            val ocrResultDataArrayList =
                LiteOrmManager.getLiteOrm(this@HistoryActivity)!!.query(
                    QueryBuilder<OCRResultData>(OCRResultData::class.java)
                        .appendOrderDescBy("id"))
            for (data in ocrResultDataArrayList) {
                // Each row's txtcontent goes straight to matcher; the match is a find, so the text
                // may appear anywhere in it.
                val matcher = p.matcher(data.txtcontent)
                if (matcher.find()) {
                    queryData?.add(data)
                }
            }
            historyAdapter?.setOcrResultDataArrayList(queryData)
            historyAdapter?.notifyDataSetChanged()
            if (!queryData!!.isEmpty()) {
                head_right?.visibility = View.VISIBLE
                empty_view_content.visibility = View.GONE
            } else {
                head_right?.visibility = View.INVISIBLE
                empty_view_content.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds two right-side items of equal width, Share then Delete; the listener below maps them
     * by index, so changing this order swaps their actions.
     */
    private val swipeMenuCreator =
        SwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
            val width = resources.getDimensionPixelSize(R.dimen.dp_65)
            val ShareMenu =
                SwipeMenuItem(this@HistoryActivity)
                    .setBackground(R.drawable.history_share_background)
                    .setText(getString(R.string.string_share)) // 文字。
                    // 图标。
                    .setImage(R.drawable.icon_fx)
                    .setTextColor(Color.WHITE) // 文字颜色。
                    .setTextSize(15) // 文字大小。
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(ShareMenu) // 添加一个按钮到右侧构造器中。
            val DeleteMenu =
                SwipeMenuItem(this@HistoryActivity)
                    .setBackground(R.drawable.history_delete_background)
                    .setText(getString(R.string.string_delete)) // 文字。
                    // 图标。
                    .setImage(R.drawable.icon_shanchu_1)
                    .setTextColor(Color.WHITE) // 文字颜色。
                    .setTextSize(15) // 文字大小。
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            swipeRightMenu.addMenuItem(DeleteMenu) // 添加一个按钮到右侧构造器中。
        }
    private val mMenuItemClickListener =
        SwipeMenuItemClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            val direction = menuBridge.getDirection()
            val position = menuBridge.getPosition()
            // Only the right-side menu has items, so the left direction has no cases.
            if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                when (position) {
                    // Index 0 is Share: this single row's text is written to a new timestamped
                    // file, which is then shared.
                    0 -> {
                        val filename =
                            System.currentTimeMillis().toString() + ".txt"
                        save(filename, queryData?.get(adapterPosition)?.txtcontent)
                        share(filename)
                    }
                    // Index 1 is Delete: the row is removed from the database and then from
                    // queryData by the same position, so the row lookup must come before removeAt.
                    1 -> {
                        LiteOrmManager.getLiteOrm(AppApplication.instance()!!)
                            ?.delete(queryData?.get(adapterPosition))
                        queryData?.removeAt(adapterPosition)
                        // Deleting the last row resets manager mode just as the bulk delete does.
                        if (queryData?.size == 0) {
                            empty_view_content!!.visibility = View.VISIBLE
                            historyAdapter?.isFileManager = false
                            file_search!!.isEnabled = true
                            bottom_contain.visibility = View.GONE
                            head_right_textview!!.text = getString(R.string.string_manager)
                            isVISIBLE = false
                        } else {
                            empty_view_content!!.visibility = View.GONE
                        }
                        historyAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

    override fun onItemClick(position: Int, view: View) {
        // In manager mode a tap only syncs the select-all box: it is checked when the selection
        // size equals the list size, for example 3 of 3.
        if (historyAdapter!!.isFileManager) {
            if (historyAdapter?.waitForDeleteOCRResultData?.size == queryData?.size) {
                all_select!!.isChecked = true
            } else {
                all_select!!.isChecked = false
            }
        } else {
            // Outside manager mode, quick repeated taps are dropped, so the result screen opens
            // once per click.
            if (ProjectUtil.isNotFastClick()) {
                val ocrResultData = queryData?.get(position)
                // OcrManager must hold the record, its decoded image, its EXIF rotation and the
                // history flag before OCRResultActivity starts.
                OcrManager.ocrResultData = ocrResultData!!
                OcrManager.bitmap = BitmapFactory.decodeFile(OcrManager.ocrResultData?.path)
                OcrManager.degree = ImageUtils.getExifOrientation(OcrManager.ocrResultData?.path)
                OcrManager.isFromHistory = true
                val intent =
                    Intent(this, OCRResultActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun whenStatusBarTranslucent() {
        status_bar.visibility = View.VISIBLE
        // Assigning layoutParams back to the view asks for a new layout, so the height change
        // takes effect.
        status_bar.layoutParams.height = ProjectUtil.getStateBar(this)
        status_bar.layoutParams = status_bar.layoutParams
    }

    /**
     * Only defers to the base class; this screen adds nothing when the network is available.
     */
    override fun whenhaveInternet() {
        super.whenhaveInternet()
    }

    override fun whenNoInternet() {}
}
