// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/activity_main.xml: each reads the view of that id from the activity.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.solnero.imageocrword.R

val Activity.sv_camera: com.solnero.imageocrword.widget.CameraSurfaceView get() = findViewById(R.id.sv_camera)
val Activity.flashlight: android.view.View get() = findViewById(R.id.flashlight)
val Activity.flashlight_icon: android.widget.ImageView get() = findViewById(R.id.flashlight_icon)
val Activity.img_camrea: android.widget.ImageView get() = findViewById(R.id.img_camrea)
val Activity.personalcenter: android.view.View get() = findViewById(R.id.personalcenter)
val Activity.button_photo_album: android.view.View get() = findViewById(R.id.button_photo_album)
val Activity.button_history: android.view.View get() = findViewById(R.id.button_history)
