// Stands in for the view accessors that the kotlin-android-extensions Gradle plugin generated for
// layout activity_edit_profile (kotlinx.android.synthetic.main.activity_edit_profile.*); that
// plugin is gone from current Kotlin.
package kotlinx.android.synthetic.main.activity_edit_profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.lorvirel.sharefiles.R
import de.hdodenhof.circleimageview.CircleImageView

val Activity.btn_save: View get() = findViewById(R.id.btn_save)
val Activity.img_edit_gallery: View get() = findViewById(R.id.img_edit_gallery)
val Activity.btn_cancel: View get() = findViewById(R.id.btn_cancel)
val Activity.edit_username: EditText get() = findViewById(R.id.edit_username)
val Activity.iv_profile: CircleImageView get() = findViewById(R.id.iv_profile)
