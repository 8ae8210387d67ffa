// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/activity_history.xml: each reads the view of that id from the activity.
package kotlinx.android.synthetic.main.activity_history

import android.app.Activity
import com.solnero.imageocrword.R

/**
 * Each access calls findViewById again, while the plugin's generated code caches views per
 * activity.
 */
val Activity.status_bar: android.view.View get() = findViewById(R.id.status_bar)
val Activity.head_back: android.view.View get() = findViewById(R.id.head_back)
val Activity.head_title: android.widget.TextView get() = findViewById(R.id.head_title)
val Activity.head_right: android.view.View get() = findViewById(R.id.head_right)
val Activity.head_right_textview: android.widget.TextView get() = findViewById(R.id.head_right_textview)
val Activity.file_search: android.widget.EditText get() = findViewById(R.id.file_search)
val Activity.recycler_view: com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView get() = findViewById(R.id.recycler_view)
val Activity.empty_view_content: android.view.View get() = findViewById(R.id.empty_view_content)
val Activity.bottom_contain: android.view.View get() = findViewById(R.id.bottom_contain)
val Activity.all_select: android.widget.CheckBox get() = findViewById(R.id.all_select)
val Activity.share_btn: android.view.View get() = findViewById(R.id.share_btn)
val Activity.delete_btn: android.view.View get() = findViewById(R.id.delete_btn)
