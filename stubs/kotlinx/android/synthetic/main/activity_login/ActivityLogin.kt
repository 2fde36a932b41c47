// Stands in for the view accessors that the kotlin-android-extensions Gradle plugin generated for
// layout activity_login (kotlinx.android.synthetic.main.activity_login.*); that plugin is gone from
// current Kotlin.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import com.facebook.login.widget.LoginButton
import com.lorvirel.sharefiles.R

val Activity.login_button: LoginButton get() = findViewById(R.id.login_button)
val Activity.btn_google: View get() = findViewById(R.id.btn_google)
val Activity.btn_facebook: View get() = findViewById(R.id.btn_facebook)
val Activity.btn_skip: View get() = findViewById(R.id.btn_skip)
