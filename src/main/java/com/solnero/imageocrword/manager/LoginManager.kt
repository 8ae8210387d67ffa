/*
 * Forwards login, account and VIP requests to LoginApi, running each on a new background thread
 * and delivering its result to the caller's Observer on the Android main thread. Every method
 * builds a fresh LoginApi per call and returns nothing, so results reach callers only through the
 * observer passed in. The object also holds login data and a temporary head-picture file as
 * process-wide fields that other code reads and writes.
 */
package com.solnero.imageocrword.manager

import android.content.Context

import com.garsalix.cadpreview.bean.login.LoginDataQuickly
import com.hd.pdfconverter.api.LoginApi
import com.hd.pdfconverter.model.LocalBean.FileEntity
import com.hd.pdfconverter.model.WebBean.BaseData
import com.hd.pdfconverter.model.WebBean.UtcTime
import com.solnero.cadpreview.bean.login.LoginData

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object LoginManager {
    /**
     * Shared across the whole process; nothing here assigns it, so it stays null until other code
     * stores a login result.
     */
    var loginData: LoginData? = null
    var headPicFileTemp: FileEntity? = null
    fun getVirtualactregister(context: Context, observer: Observer<LoginData>) {
        LoginApi().getVirtualactregister(context)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }


    fun getutctime(context: Context, observer: Observer<UtcTime>) {
        LoginApi().getutctime(context)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun getVipDataQuickly(observer: Observer<LoginDataQuickly>) {
        LoginApi().getVipDataQuickly()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun getVipData(observer: Observer<LoginData>) {
        LoginApi().getVipData()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun setNiceName(context: Context, niceName: String, observer: Observer<BaseData>) {
        LoginApi().setNiceName(context, niceName)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun initWxApi() {
    }
}
