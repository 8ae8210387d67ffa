/*
 * Ties the camera's lifetime to the surface: init registers the callbacks, surfaceCreated opens
 * the camera, attaches and starts the preview, and surfaceDestroyed stops and releases it. Outside
 * that window mCamera is null, so takePhoto and getmCamera only have a camera while the surface
 * exists.
 */
package com.solnero.imageocrword.widget

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * Live camera preview: the back camera is opened while the surface exists and released with it.
 */
class CameraSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs), SurfaceHolder.Callback {

    private var mCamera: Camera? = null

    init {
        holder.addCallback(this)
    }

    fun getmCamera(): Camera? = mCamera

    fun takePhoto(callback: Camera.PictureCallback) {
        // Does nothing when no camera is open.
        mCamera?.takePicture(null, null, callback)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none,
            // in which case the next call throws into the catch below.
            val camera = Camera.open()
            camera.setPreviewDisplay(holder)
            // Turns the on-screen preview by 90 degrees for portrait; it does not rotate the
            // pictures that takePicture returns.
            camera.setDisplayOrientation(90)
            camera.startPreview()
            // Stored only after every step has succeeded, so a failed start leaves mCamera null.
            mCamera = camera
        } catch (e: Exception) {
            Log.e("camera", "open failed", e)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mCamera?.stopPreview()
        // Releasing frees the camera so that the next surfaceCreated can open it again.
        mCamera?.release()
        mCamera = null
    }
}
