// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/activity_mine.xml: each reads the view of that id from the activity.
package kotlinx.android.synthetic.main.activity_mine

import android.app.Activity
import com.solnero.imageocrword.R

/**
 * As in the other layouts, each read searches anew, where the plugin's code reuses a per-activity
 * view cache.
 */
val Activity.status_bar: android.view.View get() = findViewById(R.id.status_bar)
val Activity.head_back: android.view.View get() = findViewById(R.id.head_back)
val Activity.head_title: android.widget.TextView get() = findViewById(R.id.head_title)
val Activity.head_right_textview: android.widget.TextView get() = findViewById(R.id.head_right_textview)
val Activity.mine_name: android.widget.TextView get() = findViewById(R.id.mine_name)
val Activity.mine_name_vip: android.widget.TextView get() = findViewById(R.id.mine_name_vip)
val Activity.vip_icon: android.widget.ImageView get() = findViewById(R.id.vip_icon)
val Activity.mine_id: android.widget.TextView get() = findViewById(R.id.mine_id)
val Activity.mine_vip_date: android.widget.TextView get() = findViewById(R.id.mine_vip_date)
val Activity.openvip_contain: android.view.View get() = findViewById(R.id.openvip_contain)
val Activity.openvip_textview: android.widget.TextView get() = findViewById(R.id.openvip_textview)
val Activity.first_line: android.view.View get() = findViewById(R.id.first_line)
val Activity.feedback_contain: android.view.View get() = findViewById(R.id.feedback_contain)
val Activity.service_contain: android.view.View get() = findViewById(R.id.service_contain)
val Activity.privacy_contain: android.view.View get() = findViewById(R.id.privacy_contain)
