// Stands in for the view accessors that the kotlin-android-extensions Gradle plugin generated for
// layout activity_my_links (kotlinx.android.synthetic.main.activity_my_links.*); that plugin is
// gone from current Kotlin.
package kotlinx.android.synthetic.main.activity_my_links

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorvirel.sharefiles.R

val Activity.rv_mylinks: RecyclerView get() = findViewById(R.id.rv_mylinks)
val Activity.txt_spinner: TextView get() = findViewById(R.id.txt_spinner)
val Activity.txt_filter_type: TextView get() = findViewById(R.id.txt_filter_type)
val Activity.txt_total_count: TextView get() = findViewById(R.id.txt_total_count)
val Activity.tv_no_found: TextView get() = findViewById(R.id.tv_no_found)
