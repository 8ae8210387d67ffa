// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/activity_feedback.xml: each reads the view of that id from the activity.
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import com.solnero.imageocrword.R

val Activity.status_bar: android.view.View get() = findViewById(R.id.status_bar)
val Activity.head_back: android.view.View get() = findViewById(R.id.head_back)
val Activity.head_title: android.widget.TextView get() = findViewById(R.id.head_title)
val Activity.email_contain: android.view.View get() = findViewById(R.id.email_contain)
val Activity.email_value: android.widget.TextView get() = findViewById(R.id.email_value)
val Activity.feedback_contain: android.view.View get() = findViewById(R.id.feedback_contain)
val Activity.tel_value: android.widget.TextView get() = findViewById(R.id.tel_value)
