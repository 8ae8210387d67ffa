package com.solnero.imageocrword.util

import android.hardware.Camera

/**
 * Sets the camera's flash mode; a camera that is not open yet is left alone.
 */
object CamParaUtil {
    fun turnOn(camera: Camera?) = setFlashMode(camera, Camera.Parameters.FLASH_MODE_ON)

    fun turnOff(camera: Camera?) = setFlashMode(camera, Camera.Parameters.FLASH_MODE_OFF)

    fun turnAuto(camera: Camera?) = setFlashMode(camera, Camera.Parameters.FLASH_MODE_AUTO)

    private fun setFlashMode(camera: Camera?, mode: String) {
        if (camera == null) {
            return
        }
        val parameters = camera.parameters
        parameters.flashMode = mode
        camera.parameters = parameters
    }
}
