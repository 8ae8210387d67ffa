// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated from
// layout/activity_guide.xml: each reads the view of that id from the activity.
package kotlinx.android.synthetic.main.activity_guide

import android.app.Activity
import com.solnero.imageocrword.R

val Activity.splash_viewpage: androidx.viewpager.widget.ViewPager get() = findViewById(R.id.splash_viewpage)
val Activity.linearlayout_contain: android.view.View get() = findViewById(R.id.linearlayout_contain)
val Activity.clause_contain: android.view.View get() = findViewById(R.id.clause_contain)
val Activity.check_view: android.widget.CheckBox get() = findViewById(R.id.check_view)
val Activity.service_agreement: android.view.View get() = findViewById(R.id.service_agreement)
val Activity.privacy_policy: android.view.View get() = findViewById(R.id.privacy_policy)
val Activity.open_now2: android.view.View get() = findViewById(R.id.open_now2)
