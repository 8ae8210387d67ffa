/*
 * Callback that receives a clicked item's position and its View.
 */
package com.garsalix.pdfchanger.listener

import android.view.View

interface OnClickListener {
    fun onItemClick(position:Int,view: View)
}
