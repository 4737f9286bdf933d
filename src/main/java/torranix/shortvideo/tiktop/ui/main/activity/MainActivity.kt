/*
 * Runs the app's main screen: a bottom-navigation shell with a slide-in Google login panel, entry
 * points to the camera, gallery video and gallery image flows, interstitial and native ads, and
 * setup of a bundled ffmpeg binary. onCreate must run first, because it copies the binary, builds
 * the sign-in client and assigns the lateinit animations, dialog and ads. onStart then passes the
 * cached account to updateUI, which sends it to the server and stores the returned email. The
 * companion flags login and emailid are shared by all paths: login gates the inbox and me tabs and
 * the camera, and emailid goes into profile navigation and the profile-picture upload. Activity
 * results are routed by request code: sign-in, video to the cutter, and image to the cropper and
 * then the upload.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.androidnetworking.utils.Utils
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.theartofdev.edmodo.cropper.CropImage
import dagger.hilt.android.AndroidEntryPoint
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.camera.PortraitCameraActivity
import torranix.shortvideo.tiktop.ui.discover.fragment.ProfileFragment
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.utils.FileUtils
import nl.bravobit.ffmpeg.CpuArch
import nl.bravobit.ffmpeg.CpuArchHelper
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Random

/**
 * Implements the destination listener so onDestinationChanged can open the login panel, and
 * ProfileFragment.Home through click().
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity(),
    NavController.OnDestinationChangedListener, ProfileFragment.Home {

    /**
     * Request code passed to requestPermissions in checkPermission and matched in
     * onRequestPermissionsResult, where it must stay distinct from the literal 2 used for the
     * storage request.
     */
    val CAMERA_PERMISSION_REQUEST_CODE = 88888
    /**
     * These view accessors are getters, so each use runs findViewById again; they return views
     * only after setContentView in onCreate.
     */
    private val sign_in_button get() = findViewById<View>(R.id.sign_in_button)
    private val tv_login_text2 get() = findViewById<TextView>(R.id.tv_login_text2)
    private val tv_login_text4 get() = findViewById<TextView>(R.id.tv_login_text4)
    private val rl_video get() = findViewById<View>(R.id.rl_video)
    private val iv_login_cancel get() = findViewById<View>(R.id.iv_login_cancel)
    private val nav_view get() = findViewById<BottomNavigationView>(R.id.nav_view)
    private val rl_login get() = findViewById<View>(R.id.rl_login)

    /**
     * Order matters here: the listeners, animations, dialog and ads set up below are lateinit or
     * captured state that onStart and later callbacks read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Called for its side effect of copying and chmod-ing the ffmpeg binary; the Boolean
        // result is not kept.
        isSupported();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Launches the Google sign-in intent; the outcome returns to onActivityResult under
        // RC_SIGN_IN.
        sign_in_button.setOnClickListener {
            signIn()
        }
        // The underline spans the whole text, from 0 to length, so the label looks like a link;
        // tapping it opens Terms_condition.
        val content = SpannableString("Terms of use")
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        tv_login_text2.text = content
        tv_login_text2.setOnClickListener {
            var intent = Intent(this@MainActivity, Terms_condition::class.java);
            startActivity(intent)

        }

        val content3 = SpannableString("Privacy Policy")
        content3.setSpan(UnderlineSpan(), 0, content3.length, 0)
        tv_login_text4.text = content3
        tv_login_text4.setOnClickListener {

            var intent = Intent(this@MainActivity, Privacy_policy::class.java);
            startActivity(intent)
        }


        // The camera entry is gated by the shared login flag: when logged out it toggles the login
        // panel open, and when logged in it checks permissions before starting the camera.
        rl_video.setOnClickListener {
            if (!login) {

                slideUp()


            } else {

                checkPermission()

            }
        }
        // The cancel icon closes the panel by toggling it again; it is only reachable while the
        // panel is showing, so the toggle always hides.
        iv_login_cancel.setOnClickListener {
            slideUp()
        }

        // slideUp() reads these animations, and onStart → updateUI can call it, so they must be
        // assigned here in onCreate.
        slideUp = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.slide_in_up
        )
        slideDown = AnimationUtils.loadAnimation(
            applicationContext,
            R.anim.slide_out_up
        )

        changeStatusBarColor(R.color.colorBlack)
        val colortab = ContextCompat.getColorStateList(this, R.color.bottom_tab_selector_item_dark)
        val color = ContextCompat.getColorStateList(this, R.color.colort)
        // The background tint is applied only on API 21 and above; text and icon colours use a
        // selector list so the checked tab looks different.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nav_view.backgroundTintList = color
        }
        nav_view.itemTextColor = colortab
        nav_view.itemIconTintList = colortab
        // Tab taps go through the custom listener, which picks a navigation action per source
        // destination; every destination change also reaches onDestinationChanged through the line
        // below.
        nav_view.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        findNavController(R.id.nav_host_fragment).addOnDestinationChangedListener(this)
        // Both interstitials are created here, but only admobInterstitialAd loads now;
        // InterstitialAdprofile loads when loadadmobadsprofile is called.
        admobInterstitialAd = InterstitialAd(this)
        InterstitialAdprofile = InterstitialAd(this)
        loadadmobads()
        // Stored in the companion, so the bar can be reached as MainActivity.progress1 without a
        // reference to this activity.
        progress1 = findViewById<ProgressBar>(R.id.progress)
        // Requests storage permission with code 2 when it is missing; the return value is not used
        // here.
        isWriteStoragePermissionGranted();


        // The visible display frame sets the rate dialog's width to 90% of the frame: a 1080-pixel
        // frame gives 972 pixels, and the height wraps its content.
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        // The rate-us dialog is built once and reused by every showRateUsDialog call, so its
        // native ad starts loading at creation rather than on the first back press.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.rate_us_dialog_view);
        val window = dialog.window
        window?.setLayout(
            (r.width() * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        var fl_rate_ads=dialog.findViewById<FrameLayout>(R.id.fl_rate_ads);
        // The native ad is placed into a frame inside the dialog; native_ad replaces the frame's
        // contents when an ad arrives.
        native_ad(fl_rate_ads)


    }
    lateinit var dialog: Dialog;


    /**
     * Below API 23 permissions are granted at install, so the camera opens at once. On newer
     * versions, if any of the three is missing, all three are requested together and the camera
     * opens from onRequestPermissionsResult.
     */
    fun checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            val intent = Intent(this, PortraitCameraActivity::class.java)
            startActivity(intent)
        } else {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                val permissions = arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // The array order is CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE, and
                // grantResults comes back in that same order.
                requestPermissions(
                    permissions,
                    CAMERA_PERMISSION_REQUEST_CODE
                )
            } else {
                val intent = Intent(this, PortraitCameraActivity::class.java)
                startActivity(intent)
            }
        }
    }

    lateinit var slideUp: Animation

    lateinit var slideDown: Animation


    /**
     * Log tag for the sign-in and login lines below.
     */
    val TAG = "SignInActivity"

    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code for the sign-in intent, matched in onActivityResult.
     */
    val RC_SIGN_IN = 9001

    /**
     * Runs each time the activity becomes visible, so the login flag and the server registration
     * are restored from the cached account without user action.
     */
    override fun onStart() {
        super.onStart()
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        val account = GoogleSignIn.getLastSignedInAccount(this)
        updateUI(account)
    }

    /**
     * Each request code is checked with its own if, not else-if, so one call is tested against
     * every branch in turn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {

            // Extracts the sign-in Task from the returned intent; handleSignInResult turns success
            // or failure into an updateUI call.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            handleSignInResult(task)

        }

        // A picked gallery video is resolved to a file path and passed to VideocutterActivity
        // under the "path" extra.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
            var progressDialog = ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            val selectedImageUri = data?.data
            // getPath reads the MediaStore DATA column for the Uri; the !! throws if the result
            // carries no data Uri.
            val path = getPath(selectedImageUri!!)
            Log.e("path", "" + path)

            var intent = Intent(this, VideocutterActivity::class.java);
            intent.putExtra("path", path)
            startActivity(intent)

            progressDialog.dismiss();
        }
        // A picked gallery image goes to the cropper with a 9:9 (square) aspect ratio; the crop
        // comes back later under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TAKE_GALLERY_IMAGE) {
            var progressDialog = ProgressDialog(this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            val selectedImageUri = data?.data

            // The path is only logged; the cropper works from the Uri itself.
            val path = getPath(selectedImageUri!!)
            Log.e("path", "" + path)

            CropImage.activity(selectedImageUri!!)
                .setAspectRatio(9, 9)
                .start(this);

            progressDialog.dismiss();
        }

        // Uploads the cropped image as the profile picture. The work runs on a plain Thread
        // because OkHttp's execute() blocks, and Android forbids network calls on the main thread.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            var result = CropImage.getActivityResult(data);
            var resultUri = result.uri;
            Thread {


                // The cropper's result Uri path is used as a local file path, and the MIME type is
                // derived from that path.
                var file_path = resultUri.path
                var myFile = File(file_path);
                val mimeType = Utils.getMimeType(myFile.path)

                var real_path = myFile.absolutePath
                val client = OkHttpClient()

                val mediaType = mimeType.toMediaTypeOrNull()
                // Multipart form: "type" carries the MIME string, and "myFile" carries the file
                // contents named by the last path segment, so a path ending "/crop_42.jpg" sends
                // the name "crop_42.jpg".
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("type", mimeType)
                    .addFormDataPart(
                        "myFile",
                        real_path.substring(real_path.lastIndexOf("/") + 1),
                        RequestBody.create(mediaType, myFile)
                    )
                    .build()
                // emailid is the server-confirmed address from updateUI; Uri.encode keeps
                // characters such as '+' and '@' intact in the query.
                val request = Request.Builder()
                    .url(Constants.SERVER_URL + "/profilepic?email=" + Uri.encode(emailid))
                    .post(requestBody)
                    .build()

                // Any IOException, including a non-success status turned into one, produces a
                // toast; runOnUiThread is needed because a Toast must be created on the main
                // thread.
                try {
                    val response = client.newCall(request).execute()
                    response.close()
                    if (!response.isSuccessful) throw IOException("Error : $response")
                } catch (e: IOException) {
                    e.printStackTrace()
                    runOnUiThread {
                        Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show()
                    }
                }
            }.start()


        }

    }

    /**
     * Returns the DATA column of the first row the content resolver gives for the Uri, closing the
     * cursor, or null when the query returns no cursor.
     */
    fun getPath(uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Video.Media.DATA)
        val cursor = contentResolver.query(uri!!, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            cursor.moveToFirst()
            val path = cursor.getString(column_index)
            cursor.close()
            return path
        } else
            return null
    }


    /**
     * getResult(ApiException::class.java) rethrows a failed sign-in as ApiException, so success
     * and failure both end in updateUI, with null on failure clearing the login flag.
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            // Signed in successfully, show authenticated UI.
            updateUI(account)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG, "signInResult:failed code=" + e.statusCode)
            updateUI(null)
        }

    }

    /**
     * Starts the sign-in flow; the result arrives in onActivityResult with RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Public; updateUI calls it when the server login fails. The listener is bound to this
     * activity, and when the client finishes it clears login through updateUI(null).
     */
    fun signOut() {
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(this, OnCompleteListener<Void?> {
                updateUI(null)
            })
    }

    /**
     * Like signOut but revokes the app's access for the account; it ends the same way, in
     * updateUI(null).
     */
    private fun revokeAccess() {
        mGoogleSignInClient.revokeAccess()
            .addOnCompleteListener(this, OnCompleteListener<Void?> {
                updateUI(null)
            })
    }

    /**
     * A non-null account closes the login panel if open, sets login true and registers the user
     * with the server; null only clears login. login becomes true before the server answers, and a
     * server error later signs out, which resets it.
     */
    fun updateUI(account: GoogleSignInAccount?) {

        if (account != null) {

            // slideUp toggles the panel, so it is called only while the panel is visible, which
            // makes the call a close.
            if (rl_login.visibility == View.VISIBLE) {
                slideUp();
            }

            login = true
            Log.w(TAG, "login")
            // The profile fields come from the cached last-signed-in account rather than from the
            // parameter.
            val acct = GoogleSignIn.getLastSignedInAccount(this)
            if (acct != null) {
                val personName = acct.displayName

                val personGivenName = acct.givenName

                val personFamilyName = acct.familyName

                val personEmail = acct.email

                val personId = acct.id

                val personPhoto = acct.photoUrl

                Log.w(
                    TAG, """
         ${personName}${personGivenName}${personFamilyName}${personEmail}${personId}${personPhoto}
        """.trimIndent()
                )

                // Server login request; each field is Uri.encoded so values with '+', '&' or
                // spaces don't break the query. The Google account id is sent as "code".
                AndroidNetworking.get(
                    Constants.SERVER_URL + "/login?firstname=" + Uri.encode(personGivenName) + "&lastname=" + Uri.encode(personFamilyName) + "&email=" + Uri.encode(personEmail) + "&code=" + Uri.encode(personId)
                )
                    .setTag("test")
                    .setPriority(Priority.LOW)
                    .build()
                    .getAsJSONObject(object : JSONObjectRequestListener {
                        override fun onResponse(response: JSONObject?) {
                            // The server-returned email becomes the shared emailid, which the
                            // me-tab bundle and the profile picture upload read.
                            emailid = response!!.getString("email");

                        }

                        override fun onError(error: ANError?) {
                            // handle error
                            Log.e("error", "" + error!!.message)

                            // Any network or server error signs the Google account out, which in
                            // turn sets login back to false through updateUI(null).
                            signOut()


                        }
                    })

            }


        } else {
            Log.w(TAG, "logout")
            login = false

        }
    }


    /**
     * Request code for gallery video results handled in onActivityResult.
     */
    val REQUEST_TAKE_GALLERY_VIDEO = 101

    /**
     * SharedPreferences key under which isSupported records the installed ffmpeg version.
     */
    var KEY_PREF_VERSION = "ffmpeg_version"
    /**
     * Each branch reads the current destination and picks the action defined from that source to
     * the tapped tab. The Boolean tells BottomNavigationView whether to select the item itself:
     * home and discovery return true, while inbox and me set isChecked themselves and return
     * false.
     */
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.navigation_home -> {


                    // findNavController is looked up again for every comparison; the chain stops
                    // at the first match, and an unknown destination navigates nowhere.
                    if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_me) {

                        nav_view.menu.findItem(R.id.navigation_home)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_me_to_navigation_home);

                    } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_inbox) {

                        nav_view.menu.findItem(R.id.navigation_home)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_inbox_to_navigation_home);

                    } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_discovery) {

                        nav_view.menu.findItem(R.id.navigation_home)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_discovery_to_navigation_home);

                    } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_home) {
                        nav_view.menu.findItem(R.id.navigation_home)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_home_self2);
                    }

                    true
                }
                R.id.navigation_discovery -> {
                    if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_home) {
                        nav_view.menu.findItem(R.id.navigation_discovery)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_home_to_navigation_discovery5);

                    } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_inbox) {

                        nav_view.menu.findItem(R.id.navigation_discovery)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_inbox_to_navigation_discovery);
                    } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_discovery) {
                        nav_view.menu.findItem(R.id.navigation_discovery)!!.isChecked = true;

                    } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_me) {
                        nav_view.menu.findItem(R.id.navigation_discovery)!!.isChecked = true;
                        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_me_to_navigation_discovery);

                    }

                    true
                }

                // Inbox requires login; when logged out the login panel is toggled and false keeps
                // the tab unselected.
                R.id.navigation_inbox -> {
                    if (!login) {
                        slideUp();
                        false
                    } else {

                        if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_home) {

                            nav_view.menu.findItem(R.id.navigation_inbox)!!.isChecked = true;
                            findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_home_to_navigation_discovery23);
                            false
                        } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_inbox) {
                            nav_view.menu.findItem(R.id.navigation_inbox)!!.isChecked = true;
                            false

                        } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_discovery) {

                            nav_view.menu.findItem(R.id.navigation_inbox)!!.isChecked = true;
                            findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_discovery_to_navigation_inbox);
                            false

                        } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_me) {

                            nav_view.menu.findItem(R.id.navigation_inbox)!!.isChecked = true;
                            findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_me_to_navigation_inbox);
                            false

                        } else {
                            false
                        }

                    }
                }
                // The me tab also requires login; when allowed, the shared emailid is passed to
                // the destination under the "emailid" argument.
                R.id.navigation_me -> {
                    if (!login) {

                        slideUp();
                        false
                    } else {
                        var bundle = Bundle()
                        bundle.putString("emailid", emailid);
                        if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_home) {

                            nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;
                            findNavController(R.id.nav_host_fragment).navigate(
                                R.id.action_navigation_home_to_navigation_discovery34,
                                bundle
                            );
                            false
                        } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_inbox) {

                            nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;
                            findNavController(R.id.nav_host_fragment).navigate(
                                R.id.action_navigation_inbox_to_navigation_me,
                                bundle
                            );
                            false

                        } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_discovery) {
                            nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;

                            findNavController(R.id.nav_host_fragment).navigate(
                                R.id.action_navigation_discovery_to_navigation_me, bundle
                            );
                            false

                        } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_me) {

                            nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;
                            false


                        } else {
                            false
                        }

                    }

                }
                else -> false
            }
        }


    /**
     * Shared mutable state, read and written from many places in this activity and public to other
     * classes. These fields live in memory only, so a new process starts from the defaults here
     * until onStart and updateUI set them again.
     */
    companion object {

        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var progress1: ProgressBar
        var emailid = ""
        val REQUEST_TAKE_GALLERY_IMAGE = 201
        var login = false
    }

    /**
     * Catches arrivals at inbox or me by any route, including the back stack or actions started by
     * fragments, and opens the login panel when logged out; the navigation itself is not
     * cancelled.
     */
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {

        when (destination.id) {
            R.id.navigation_inbox -> {
                if (!login) {
                    slideUp();
                }
            }
            R.id.navigation_me -> {
                if (!login) {
                    slideUp();
                }
            }

        }

    }

    /**
     * Returns true when the permission is already granted or the API level is below 23. Otherwise
     * it requests the permission with code 2 and returns false at once, because the user's answer
     * arrives later in onRequestPermissionsResult.
     */
    fun isWriteStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    2
                )
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            true
        }
    }

    /**
     * Results arrive here for both the storage request (code 2) and the camera request.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            2 -> grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        }

        when (requestCode) {
            // Only index 0, which is CAMERA in the request order, decides whether the camera
            // opens; any denial there shows a warning toast instead.
            CAMERA_PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(Intent(this, PortraitCameraActivity::class.java))
            } else {
                Toast.makeText(this, "[WARN] permission is not grunted.", Toast.LENGTH_SHORT)
                    .show()
            }

        }
    }

    /**
     * Shows the prebuilt dialog and loads the animated image with Glide on each call; the click
     * listeners are set again each time, replacing the previous ones.
     */
    private fun showRateUsDialog() {
        dialog.show();
        Glide.with(this)
            .load(R.drawable.rate_gif)
            .into(dialog.findViewById<ImageView>(R.id.iv_rate_star));

        // Opens this app's store listing, built from packageName.
        dialog.findViewById<FrameLayout>(R.id.fl_rate_us).setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                )
            )

        }

        // Exit clears the list held in SplashActivity's shared state, then finishes this activity.
        dialog.findViewById<FrameLayout>(R.id.fl_exit).setOnClickListener {

            SplashActivity.storiesDataModelList.clear()
            finish();

        }


    }

    /**
     * super is never called, so back never closes the activity directly. An open login panel is
     * closed first; otherwise nextInt(5) gives 0 to 4 and only 2 matches, so one press in five
     * tries the interstitial, whose close shows the rate dialog. Every other case, including an ad
     * not yet loaded, shows the dialog directly.
     */
    override fun onBackPressed() {

        if (rl_login.visibility == View.VISIBLE) {
            slideUp();
        } else {
            if (Random().nextInt(5) == 2) {
                if (admobInterstitialAd.isLoaded) {
                    admobInterstitialAd.show()
                } else {
                    showRateUsDialog();
                }
            } else {
                showRateUsDialog();
            }
        }
    }

    /**
     * Interstitial for the back-press flow, loaded once in loadadmobads.
     */
    lateinit var admobInterstitialAd: InterstitialAd
    /**
     * Separate interstitial instance for the profile flow, loaded and reloaded by
     * loadadmobadsprofile.
     */
    lateinit var InterstitialAdprofile: InterstitialAd

    /**
     * Loads the back-press interstitial with the ad unit from resources and installs its listener;
     * unlike the profile ad it is loaded only here, not again after closing.
     */
    fun loadadmobads() {

        admobInterstitialAd.adUnitId = resources.getString(R.string.admobInterstitialAd)
        val request = AdRequest.Builder()
            .addTestDevice("").build()
        admobInterstitialAd.loadAd(request)

        admobInterstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {

                Log.e("fail", "" + errorCode)
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            // Closing the ad continues to the rate-us dialog, so the ad path ends in the same
            // place as a plain back press.
            override fun onAdClosed() {

                showRateUsDialog();


            }
        }


    }

    /**
     * Requests one native ad for the given frame. On load it inflates ad_creation, binds the
     * assets and replaces the frame's contents. Video assets start muted, and a failed load leaves
     * the frame unchanged.
     */
    private fun native_ad(frame: FrameLayout) {

        val builder =
            AdLoader.Builder(

                this@MainActivity, resources.getString(R.string.admob_nativ)
            )


        builder.forUnifiedNativeAd { unifiedNativeAd ->
            // Show the ad in the given frame.

            nativeAd = unifiedNativeAd
            val inflater = LayoutInflater.from(this@MainActivity)
            // Inflate a layout and add it to the parent ViewGroup.
            val adView = inflater.inflate(R.layout.ad_creation, null) as RelativeLayout
            val unifiedNativeAdView: UnifiedNativeAdView = adView.findViewById(R.id.unified)

            var card = adView.findViewById(R.id.card) as CardView;
            populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView, card)


            // Clearing the frame first makes a newly loaded ad replace the old one instead of
            // stacking on top.
            frame.removeAllViews();
            frame.addView(adView);

        }


        val videoOptions =
            VideoOptions.Builder().setStartMuted(true).build()

        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        builder.withNativeAdOptions(adOptions)



        builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
            }
        }).build().loadAd(AdRequest.Builder().build())


    }

    /**
     * Holds the most recently loaded native ad; it is set only in native_ad's load callback.
     */
    lateinit var nativeAd: UnifiedNativeAd


    /**
     * Registers each asset view with the ad view and fills it from the ad, hiding assets the ad
     * lacks. Missing body, call-to-action, rating and advertiser use INVISIBLE, which keeps their
     * space; missing icon, price and store use GONE, which collapses it. setNativeAd comes last,
     * after every asset is registered and filled.
     */
    fun populateUnifiedNativeAdView(
        unifiedNativeAd: UnifiedNativeAd,
        unifiedNativeAdView: UnifiedNativeAdView, cardView: CardView?
    ) {
        // Set the media view.

        unifiedNativeAdView.mediaView = unifiedNativeAdView.findViewById<MediaView>(R.id.ad_media)


        // Set other ad assets.
        unifiedNativeAdView.headlineView = unifiedNativeAdView.findViewById(R.id.ad_headline)
        unifiedNativeAdView.bodyView = unifiedNativeAdView.findViewById(R.id.ad_body)
        unifiedNativeAdView.callToActionView = unifiedNativeAdView.findViewById(R.id.ad_call_to_action)
        unifiedNativeAdView.iconView = unifiedNativeAdView.findViewById(R.id.ad_app_icon)
        unifiedNativeAdView.priceView = unifiedNativeAdView.findViewById(R.id.ad_price)
        unifiedNativeAdView.starRatingView = unifiedNativeAdView.findViewById(R.id.ad_stars)
        unifiedNativeAdView.storeView = unifiedNativeAdView.findViewById(R.id.ad_store)
        unifiedNativeAdView.advertiserView = unifiedNativeAdView.findViewById(R.id.ad_advertiser)

        // The headline and mediaContent are guaranteed to be in every UnifiedNativeAd.
        (unifiedNativeAdView.headlineView as TextView).setText(unifiedNativeAd.headline)

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (unifiedNativeAd.body == null) {
            unifiedNativeAdView.bodyView!!.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.bodyView!!.visibility = View.VISIBLE
            (unifiedNativeAdView.bodyView as TextView).setText(unifiedNativeAd.body)
        }

        if (unifiedNativeAd.callToAction == null) {
            unifiedNativeAdView.callToActionView!!.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.callToActionView!!.visibility = View.VISIBLE
            (unifiedNativeAdView.callToActionView as Button).setText(unifiedNativeAd.callToAction)
        }

        if (unifiedNativeAd.icon == null) {
            unifiedNativeAdView.iconView!!.visibility = View.GONE
        } else {
            (unifiedNativeAdView.iconView as ImageView).setImageDrawable(
                unifiedNativeAd.icon.drawable
            )
            unifiedNativeAdView.iconView!!.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.price == null) {
            unifiedNativeAdView.priceView!!.visibility = View.GONE
        } else {
            unifiedNativeAdView.priceView!!.visibility = View.VISIBLE
            (unifiedNativeAdView.priceView as TextView).setText(unifiedNativeAd.price)
        }

        if (unifiedNativeAd.store == null) {
            unifiedNativeAdView.storeView!!.visibility = View.GONE
        } else {
            unifiedNativeAdView.storeView!!.visibility = View.VISIBLE
            (unifiedNativeAdView.storeView as TextView).setText(unifiedNativeAd.store)
        }

        if (unifiedNativeAd.starRating == null) {
            unifiedNativeAdView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.starRatingView as RatingBar).rating = unifiedNativeAd.starRating!!.toFloat()
            unifiedNativeAdView.starRatingView!!.visibility = View.VISIBLE
        }

        if (unifiedNativeAd.advertiser == null) {
            unifiedNativeAdView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.advertiserView as TextView).setText(unifiedNativeAd.advertiser)
            unifiedNativeAdView.advertiserView!!.visibility = View.VISIBLE
        }

        unifiedNativeAdView.setNativeAd(unifiedNativeAd)

        // Lifecycle callbacks are attached only when the ad has video content; onVideoEnd just
        // defers to the base class.
        val vc = unifiedNativeAd.videoController

        if (vc.hasVideoContent()) {

            // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
            // VideoController will call methods on this object when events occur in the video
            // lifecycle.
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }
    }


    /**
     * Toggles the login panel: INVISIBLE becomes visible with the slide-in animation, and any
     * other state becomes INVISIBLE with the slide-out one. Callers that mean "open" must first
     * know the panel is hidden or that the user is logged out.
     */
    fun slideUp() {
        if (rl_login.visibility == View.INVISIBLE) {

            rl_login.setAnimation(slideUp);
            rl_login.visibility = (View.VISIBLE);
        } else {
            rl_login.setAnimation(slideDown);
            rl_login.visibility = (View.INVISIBLE);
        }
    }

    /**
     * Callback from ProfileFragment: returns from me to home, clears login and checks the home
     * tab. The action starts at the me destination. The Google account is not signed out here, so
     * the next onStart finds the cached account and updateUI sets login back to true.
     */
    override fun click() {
        findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_me_to_navigation_home);
        login = false
        nav_view.menu.findItem(R.id.navigation_home)!!.isChecked = true;
    }

    /**
     * Loads the profile interstitial. When it closes, the activity navigates to the me tab with
     * the emailid bundle, using the same per-source actions as the tab listener, then reloads with
     * the same request so the next show has an ad ready.
     */
    fun loadadmobadsprofile() {

        InterstitialAdprofile.adUnitId = resources.getString(R.string.admobInterstitialAd)
        val request = AdRequest.Builder()
            .addTestDevice("").build()
        InterstitialAdprofile.loadAd(request)

        InterstitialAdprofile.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(errorCode: Int) {

                Log.e("fail", "" + errorCode)
            }

            override fun onAdOpened() {
            }

            override fun onAdLeftApplication() {
            }

            // Closing the ad finishes the navigation the ad interrupted, picking the action from
            // the current destination.
            override fun onAdClosed() {

                var bundle = Bundle()
                bundle.putString("emailid", emailid);
                if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_home) {

                    nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;
                    findNavController(R.id.nav_host_fragment).navigate(
                        R.id.action_navigation_home_to_navigation_discovery34,
                        bundle
                    );

                } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_inbox) {

                    nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;
                    findNavController(R.id.nav_host_fragment).navigate(
                        R.id.action_navigation_inbox_to_navigation_me,
                        bundle
                    );


                } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_discovery) {
                    nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;

                    findNavController(R.id.nav_host_fragment).navigate(
                        R.id.action_navigation_discovery_to_navigation_me,
                        bundle
                    );

                } else if (findNavController(R.id.nav_host_fragment).currentDestination?.id == R.id.navigation_me) {

                    nav_view.menu.findItem(R.id.navigation_me)!!.isChecked = true;


                }


                // Reloads with the request captured from the enclosing call.
                InterstitialAdprofile.loadAd(request)
            }
        }


    }
    /**
     * Ensures a runnable ffmpeg binary and reports success. An unknown CPU architecture returns
     * false at once. The asset is copied when the file is missing or the stored version is below
     * 17, and 17 is then recorded: a first run reads the default 0 and copies, and later runs with
     * the file present skip the copy.
     */
    fun isSupported(): Boolean {
        val cpuArch: CpuArch = CpuArchHelper.getCpuArch()
        if (cpuArch == CpuArch.NONE) {
            return false
        }
        val ffmpegFile: File = FileUtils.getFfmpegFile(this)
        val prefs: SharedPreferences = getSharedPreferences(
            "ffmpeg_prefs",
            Context.MODE_PRIVATE
        )
        val version: Int = prefs.getInt(KEY_PREF_VERSION, 0)
        if (!ffmpegFile.exists() || version < 17) {
            // Any architecture other than x86 gets the arm asset.
            val assetName: String = (if (cpuArch == CpuArch.x86) "x86/" else "arm/") + "ffmpeg"
            try {
                val ffmpeg: InputStream = assets.open(assetName)
                // The version is saved only after a successful copy, so a failed copy is tried
                // again on the next launch.
                if (FileUtils.copyFile(ffmpeg, ffmpegFile)) {
                    prefs.edit().putInt(KEY_PREF_VERSION, 17).apply()
                } else {
                    return false
                }
            } catch (e: IOException) {
                return false
            }
        }
        if (!ffmpegFile.canExecute()) {
            try {
                // waitFor blocks until the shell chmod ends; an interruption or an exec
                // IOException makes the method return false.
                Runtime.getRuntime().exec("chmod -R 777 " + ffmpegFile.getAbsolutePath()).waitFor()
                return try {
                    // The chmod result is checked with canExecute; if it still fails,
                    // setExecutable(true) is tried, and a SecurityException counts as failure.
                    ffmpegFile.canExecute() || ffmpegFile.setExecutable(true)
                } catch (e: SecurityException) {
                    false
                }
            } catch (e: InterruptedException) {
                return false
            } catch (e: IOException) {
                return false
            }
        }
        return true
    }

}
