/*
 * Runs a login screen that offers Google sign-in, Facebook login or skip. Both providers end in
 * serverLogin, which posts the user and device details to the app server and, on success, stores
 * the user id and name in AppPreference. Google sign-in runs through startActivityForResult with
 * request code 7 and then handleSignInResult. Facebook results reach the callback registered on
 * login_button only because onActivityResult forwards every other request code to callbackManager.
 * After a provider answers, the app signs out of Google or revokes the Facebook permissions and
 * logs out.
 */
package com.lorvirel.sharefiles.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.GoogleApiClient
import com.lorvirel.sharefiles.R
import com.lorvirel.sharefiles.Retrofit.ApiClient
import com.lorvirel.sharefiles.Retrofit.ApiInterface
import com.lorvirel.sharefiles.beans.LoginRequest
import com.lorvirel.sharefiles.beans.LoginResponse
import com.lorvirel.sharefiles.preference.AppPreference
import app.rest.rest_utils.RestUtils
import app.server.v2.DataHubConstant
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(),GoogleApiClient.OnConnectionFailedListener,View.OnClickListener {

    // Built in init with auto-manage on this activity, so it connects and disconnects with the
    // activity lifecycle and reports connection failures to onConnectionFailed.
    var googleApiClient: GoogleApiClient? = null
    // Receives the Facebook results forwarded from onActivityResult; it stays null until init
    // runs.
    var callbackManager: CallbackManager? = null
    // Request code for the Google intent; onActivityResult routes every other code to Facebook.
    val signInRequestCode=7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val adsbanner: LinearLayout = findViewById(R.id.adsbanner)
        adsbanner.addView(bannerAdView)
        // Must run after setContentView, because init looks up the buttons in this layout.
        init()
    }

    fun init(){
        val signInOptions=GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
        googleApiClient=GoogleApiClient.Builder(this).enableAutoManage(this,this).addApi(Auth.GOOGLE_SIGN_IN_API,signInOptions).build()
        val btnSignIn=findViewById<SignInButton>(R.id.btn_sign_in)
        // Gives the Google button the same scopes as the sign-in options, which include email.
        btnSignIn.setScopes(signInOptions.scopeArray)

        callbackManager= CallbackManager.Factory.create()
        // Asks for email and public profile so that the profile request can return the email
        // field.
        login_button.setReadPermissions(listOf("email", "public_profile"))
        login_button.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult?) {
                // The profile request and the permission revoke both start here and run
                // asynchronously; the profile request uses the token it is given, while logout
                // sends the current token.
                getUserProfile(loginResult!!.accessToken)
                logout(loginResult!!.accessToken)
            }

            override fun onCancel() {
                Toast.makeText(this@LoginActivity,getString(R.string.login_failed),Toast.LENGTH_LONG).show()
            }

            override fun onError(exception: FacebookException) {
                Toast.makeText(this@LoginActivity,getString(R.string.login_failed),Toast.LENGTH_LONG).show()
            }
        })

        btn_google.setOnClickListener(this)
        btn_facebook.setOnClickListener(this)
        btn_skip.setOnClickListener(this)
    }

    // A field missing from the response throws inside the callback; the exception is caught,
    // printed and reported to the user. The profile (e-mail, or the id when there is none, and the name) goes to the app
    // server's login.
    fun getUserProfile(token: AccessToken?) {
        val request = GraphRequest.newMeRequest(token) { `object`, response ->
            try {
                var name: String = ""
                name = `object`.getString("name")
                val id = `object`.getString("id")
                val imageUrl = "https://graph.facebook.com/$id/picture?type=normal"
                serverLogin(`object`.optString("email").ifEmpty { id }, name)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@LoginActivity,getString(R.string.login_failed),Toast.LENGTH_LONG).show()
            }
        }
        val parameters = Bundle()
        // The Graph API returns only the fields listed here, so email must be among them for
        // optString to find it.
        parameters.putString("fields", "name,email,id,picture.type(large)")
        request.setParameters(parameters)
        request.executeAsync()
    }

    fun logout(token: AccessToken?) {
        if (token != null) {
            // Sends DELETE to /me/permissions; its callback then clears the stored token and logs
            // out of LoginManager.
            val graphRequest = GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, { graphResponse ->
                AccessToken.setCurrentAccessToken(null)
                LoginManager.getInstance().logOut()
            })
            graphRequest.executeAsync()
        }
    }

    fun goToDashboard(){
        // When opened from a file preview, finish returns to that screen; otherwise the dashboard
        // is started and login leaves the back stack.
        if(intent.extras!=null && intent.extras!!.getBoolean("from_file_preview")){
            finish()
        }else {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }
    }

     override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Toast.makeText(this,getString(R.string.login_failed),Toast.LENGTH_LONG).show()
    }

    override fun onClick(v: View?) {
        // btn_facebook only clicks login_button, so the Facebook flow and the callback registered
        // in init are reused.
        when(v!!.id){
            R.id.btn_google->startGoogleSignIn()
            R.id.btn_skip->goToDashboard()
            R.id.btn_facebook->login_button.performClick()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == signInRequestCode) {
            // The Google API turns the result intent into a sign-in result; the !! throws if that
            // yields null.
            val result: GoogleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data)!!
            handleSignInResult(result)
        }else{
            // Without this forward, the FacebookCallback registered in init never fires.
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // When isFromDashboard is true, back goes through goToDashboard instead of the default
        // behaviour.
        if(intent.extras!=null && intent.extras!!.getBoolean("isFromDashboard")) {
            goToDashboard()
        }else{
            super.onBackPressed()
        }

    }

    fun startGoogleSignIn(){
        val signInIntent=Auth.GoogleSignInApi.getSignInIntent(googleApiClient)
        startActivityForResult(signInIntent,signInRequestCode)
    }

    fun signOut(){
        // The callback is empty, so the sign-out result is ignored.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback{

        }
    }

    fun handleSignInResult(result:GoogleSignInResult){
        if(result.isSuccess){
            val account = result.signInAccount!!
            // Falls back to the id when there is no email, and to the email when there is no
            // display name; for example, an account without a display name sends its email as both
            // username and name.
            serverLogin(account.email ?: account.id, account.displayName ?: account.email)
            // Runs right after the server request is queued, not after its reply, so the Google
            // session ends whatever the server answers.
            signOut()
        }else{
            Toast.makeText(this,getString(R.string.login_failed),Toast.LENGTH_SHORT).show()

        }
    }

    // The app server's login answers the user id ("0" = success); it and the name are stored, and
    // the user goes on as after skip.
    fun serverLogin(username: String?, name: String?) {
        val request = LoginRequest()
        request.username = username
        request.name = name
        request.appId = DataHubConstant.APP_ID
        request.version = RestUtils.getVersion(this)
        request.osVersion = RestUtils.getOsVersion(this)
        request.os = RestUtils.getOsVersion(this)
        request.country = RestUtils.getCountry(this)
        request.screen = RestUtils.getScreen(this)
        request.launchCount = RestUtils.getLaunchCount()
        request.deviceVersion = RestUtils.getDeviceVersion(this)
        // The call is enqueued, so onResponse or onFailure runs later; network errors go to
        // onFailure, while HTTP errors reach onResponse with a null body.
        ApiClient.getClient().create(ApiInterface::class.java).login(request).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                val login = response.body()
                // All three must hold: a body, a success value of "0" and a non-empty userId; in
                // any other case the server message is shown, or the generic failure text when
                // there is no body.
                if (login != null && login.success == "0" && !login.userId.isNullOrEmpty()) {
                    AppPreference.getInstance(this@LoginActivity).setUserId(login.userId)
                    // The display name is written through both setUserName and setUsername; the
                    // username sent to the server is not stored.
                    AppPreference.getInstance(this@LoginActivity).setUserName(name)
                    AppPreference.getInstance(this@LoginActivity).setUsername(name)
                    Toast.makeText(this@LoginActivity,getString(R.string.logged_in_successfully),Toast.LENGTH_LONG).show()
                    goToDashboard()
                } else {
                    Toast.makeText(this@LoginActivity,login?.message ?: getString(R.string.login_failed),Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                Toast.makeText(this@LoginActivity,getString(R.string.login_failed),Toast.LENGTH_LONG).show()
            }
        })
    }
}
