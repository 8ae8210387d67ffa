/*
 * Shows OCR history records in a RecyclerView, each row with a Glide thumbnail, the recognized
 * text and a date. The isFileManager flag switches rows between a normal mode, where a tap only
 * forwards to the listener, and a selection mode, where a tap toggles a checkbox and adds or
 * removes the record in waitForDeleteOCRResultData. Selection is matched by path, so a checked
 * state is rebuilt correctly whenever a recycled holder is bound to a row.
 */
package com.solnero.imageocrword.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.garsalix.pdfchanger.listener.OnClickListener
import com.solnero.imageocrword.R
import com.solnero.imageocrword.model.WebBean.ocr.OCRResultData
import com.solnero.imageocrword.widget.NiceImageView

class HistoryAdapter(ocrResultDataArrayList: ArrayList<OCRResultData>?, private val mContext: Context) : RecyclerView.Adapter<HistoryAdapter.MyViewHolder>() {
    /**
     * A null list is treated as empty by getItemCount, so the adapter shows zero rows.
     */
    private var ocrResultDataArrayList: ArrayList<OCRResultData>? = null
    private var onClickListener: OnClickListener? =null
    /**
     * Read only in onBindViewHolder, so rows that are already bound show the new mode only after
     * they are bound again.
     */
    var isFileManager = false
    /**
     * Records picked for deletion in selection mode, compared by path rather than by object
     * identity.
     */
    var waitForDeleteOCRResultData = ArrayList<OCRResultData>()

    init {
        this.ocrResultDataArrayList=ocrResultDataArrayList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.history_recycleview_item, parent, false)
        return MyViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = ocrResultDataArrayList?.get(position)
        Glide.with(mContext)

                .load(item?.path)
                .thumbnail(0.1f)

                .into(holder.image_view)
        // This is a literal replace of only the first CRLF, so "Hello\r\nWorld" becomes
        // "HelloWorld", but later line breaks are kept.
        holder.content_textview.text = item?.txtcontent!!.replaceFirst("\r\n","")
        holder.date_textview.text = item?.date
        if (isFileManager) {//管理模式的显示
            holder.file_delete_checkbox.visibility = View.VISIBLE
            if (waitForDeleteOCRResultData.size>0) {
                // a recycled holder may still carry the previous item's checked state
                holder.file_delete_checkbox.isChecked =false
                for (data in waitForDeleteOCRResultData){
                    if (data.path == item?.path)
                        holder.file_delete_checkbox.isChecked=true
                }
            } else {
                holder.file_delete_checkbox.isChecked =false
            }
            holder.file_list_item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The checkbox is flipped first, so its new state decides whether the record
                    // is added or removed.
                    holder.file_delete_checkbox.isChecked = !holder.file_delete_checkbox.isChecked
                    if (holder.file_delete_checkbox.isChecked) {
                        waitForDeleteOCRResultData.add(item!!)
                    } else {
                        // Only the first entry with a matching path is removed; the break stops
                        // the iterator from advancing after the list was changed directly.
                        val iterator = waitForDeleteOCRResultData.iterator()
                        while (iterator.hasNext()){
                            val data = iterator.next()
                            if (data.path == item?.path){
                                waitForDeleteOCRResultData.remove(data)
                                break
                            }
                        }
                    }
                    // The listener runs after the selection list is updated, so it already sees
                    // the new selection.
                    onClickListener?.onItemClick(position,holder.file_list_item)
                }
            })
        } else {
            holder.file_delete_checkbox.visibility = View.GONE
            holder.file_list_item.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onClickListener?.onItemClick(position,holder.file_list_item)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return ocrResultDataArrayList?.size ?: 0
    }

    /**
     * Only the reference is swapped; rows change only after the caller triggers a rebind.
     */
    fun setOcrResultDataArrayList(ocrResultDataArrayList: ArrayList<OCRResultData>?) {
        this.ocrResultDataArrayList = ocrResultDataArrayList
    }

    /**
     * This and setOnClickListener write the same field, so whichever was called last receives the
     * clicks.
     */
    fun setMoreListener(onClickListener: OnClickListener){
        this.onClickListener = onClickListener
    }

     fun setOnClickListener(o: OnClickListener) {
         this.onClickListener = o
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var file_list_item: LinearLayout = itemView.findViewById(R.id.file_list_item)
        var file_delete_checkbox: CheckBox = itemView.findViewById(R.id.file_delete_checkbox)
        var image_view: NiceImageView = itemView.findViewById(R.id.image_view)
        var content_textview: TextView = itemView.findViewById(R.id.content_textview)
        var date_textview: TextView = itemView.findViewById(R.id.date_textview)

    }
}
