/*
 * Shows a user's profile and the grid of that user's videos. When the view is created it loads the
 * profile header for the email passed in the arguments, keeps the names and picture URL for the
 * edit screen, and wires up the menu, the picture tap and the edit button. Each resume shows the
 * progress bar, reloads the header after a delay and rebuilds the video grid from the shared
 * SplashActivity.videolist. Sign-out runs through a Google sign-in client and then hands control
 * back to the host activity through the Home interface.
 */
package torranix.shortvideo.tiktop.ui.discover.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.imageview.ShapeableImageView

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.base.BaseFragment
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.home.adapter.Profilevideo_Adapter
import torranix.shortvideo.tiktop.ui.main.activity.EditprofileActivity
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.ProfilevideoActivity
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.utils.formatNumberAsReadableFormat
import torranix.shortvideo.tiktop.utils.loadCenterCropImageFromUrl

import org.json.JSONArray
import org.json.JSONObject

/**
 * Covers the deprecated Handler() constructor and startActivityForResult used below.
 */
@Suppress("DEPRECATION")
class ProfileFragment : BaseFragment(R.layout.profile_fragment), Profilevideo_Adapter.Imageclick {

    /**
     * Read from the "emailid" argument and appended to the profile and video URLs; if it is null,
     * string concatenation inserts the text "null" into the path.
     */
    var emailid: String? = null
    /**
     * Kept so later callbacks and onResume can find child views; it is set in onViewCreated, which
     * runs before onResume reads it.
     */
    lateinit var vieww: View
    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Holds the host activity; assigning a MainActivity here compiles only because MainActivity
     * implements Home.
     */
    lateinit var home: Home;
    /**
     * These four stay empty until the first profile response arrives, so tapping edit profile
     * earlier passes empty strings.
     */
    var firstname: String = ""
    var lastname: String = ""
    var username: String = ""
    var profil_pic: String = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vieww = view
        emailid = arguments?.getString("emailid")

        home = activity as MainActivity

        // This client is used only by signOut, to sign out of the Google account.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.server_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(requireContext(), gso)


        // Fills the whole header once: the username, the three counters, the picture and the
        // cached edit-profile values.
        AndroidNetworking.get(Constants.SERVER_URL + "/takelist/" + emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {

                override fun onResponse(response: JSONObject) {
                    // Returns early once the fragment is no longer attached, so a late response
                    // does not touch its views or fields.
                    if (!isAdded) return
                    vieww.findViewById<TextView>(R.id.tv_username)
                        .text = response.getString("username")
                    // Counters arrive as strings and go through toLong; a non-numeric value
                    // throws, and a missing key makes getString throw, which stops the rest of
                    // this callback.
                    vieww.findViewById<AppCompatTextView>(R.id.tv_following).text =
                        response.getString("Following").toLong().formatNumberAsReadableFormat()
                    vieww.findViewById<AppCompatTextView>(R.id.tv_followers).text =
                        response.getString("Followers").toLong().formatNumberAsReadableFormat()
                    vieww.findViewById<AppCompatTextView>(R.id.tv_likes).text =
                        response.getString("Likes").toLong().formatNumberAsReadableFormat()
                    // Clears the placeholder background before loading the picture from the
                    // server's dp folder.
                    vieww.findViewById<ShapeableImageView>(R.id.iv_profile_pic)
                        .setBackgroundResource(0)
                    vieww.findViewById<ShapeableImageView>(R.id.iv_profile_pic)
                        .loadCenterCropImageFromUrl(Constants.SERVER_URL + "/uploads/dp/" + response.getString("profile"))

                    view.findViewById<ProgressBar>(R.id.progress_profile).visibility =
                        View.INVISIBLE

                    firstname = response.getString("firstname")
                    lastname = response.getString("lastname")
                    username = response.getString("username")
                    // Stored as a full URL, unlike the bare file name in the response, so the edit
                    // screen gets a loadable address.
                    profil_pic = Constants.SERVER_URL + "/uploads/dp/" + response.getString("profile")
                }

                override fun onError(anError: ANError) {
                    Log.e("error", "" + anError.message)
                    // The spinner is hidden on failure too, so it never keeps spinning after an
                    // error.
                    view.findViewById<ProgressBar>(R.id.progress_profile).visibility = View.INVISIBLE
                }

            })

        AndroidNetworking.get(Constants.SERVER_URL + "/story/follow/" + MainActivity.emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {

                override fun onResponse(response: JSONArray?) {

                }

                override fun onError(anError: ANError?) {
                    Log.e("error12", "" + anError!!.message)
                }

            })



        view.findViewById<ImageView?>(R.id.iv_menu_profile)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val popupMenu =
                        PopupMenu(
                            requireContext(),
                            view.findViewById<ImageView?>(R.id.iv_menu_profile)
                        )

                    // The menu comes from R.menu.profile_menu and is anchored to the menu icon.
                    popupMenu.menuInflater
                        .inflate(R.menu.profile_menu, popupMenu.menu)

                    popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {

                            // Only an item whose title equals "Logout" signs out. Every click
                            // returns true, so the menu treats all items as handled.
                            if (item.title == "Logout")
                            {
                                signOut();
                            }

                            return true
                        }
                    })

                    popupMenu.show()

                }
            })

        view.findViewById<ShapeableImageView>(R.id.iv_profile_pic)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The picker is started from the host activity, so the chosen image is
                    // delivered to MainActivity's result handler under REQUEST_TAKE_GALLERY_IMAGE,
                    // not to this fragment.
                    val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    (home as MainActivity).startActivityForResult(intent, MainActivity.REQUEST_TAKE_GALLERY_IMAGE)
                }
            })

        requireView().findViewById<RelativeLayout>(R.id.rl_editprofile)
            .setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Hands the cached names and picture URL to the edit screen as extras.
                    val intent = Intent(requireContext(),EditprofileActivity::class.java)
                    intent.putExtra("firstname", firstname)
                    intent.putExtra("lastname", lastname)
                    intent.putExtra("username", username)
                    intent.putExtra("profile_pic", profil_pic)
                    startActivity(intent)
                }
            })
    }

    fun signOut() {
        // The listener is scoped to the activity, so it is dropped if the activity stops first.
        // onComplete runs on both success and failure, and it calls updateUI(null) before
        // home.click().
        mGoogleSignInClient.signOut()
            .addOnCompleteListener(
                requireActivity(),
                object:OnCompleteListener<Void>{
                    override fun onComplete(task: Task<Void>) {
                        (home as MainActivity).updateUI(null)
                        home.click()
                    }

                })


    }

    fun getvideo()  {

        // Loads this user's stories and replaces the contents of the shared
        // SplashActivity.videolist before showing them.
        AndroidNetworking.get(Constants.SERVER_URL + "/story/list/" + emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONArray(object :
                JSONArrayRequestListener {
                override fun onResponse(response: JSONArray?) {
                    Log.e("res", "" + response)
                    // The list is cleared before refilling, so each resume shows only the latest
                    // response and never appends duplicates.
                    SplashActivity.videolist.clear()
                    // Walks indexes 0 to length-1. An empty array leaves the list empty and the
                    // grid blank. A null response throws on the !!.
                    for (i in 0..<response!!.length()) {
                        SplashActivity.videolist.add (
                            StoriesDataModel(
                                storyId = response.getJSONObject(i).getString("storyId")
                                    .toLong(),
                                storyUrl = response.getJSONObject(i).getString("storyUrl"),
                                storyThumbUrl = response.getJSONObject(i)
                                    .getString("storyThumbUrl"),
                                storyDescription = response.getJSONObject(i)
                                    .getString("storyDescription"),
                                musicCoverTitle = response.getJSONObject(i)
                                    .getString("musicCoverTitle"),
                                musicCoverImageLink = response.getJSONObject(i)
                                    .getString("musicCoverImageLink"),
                                userId = response.getJSONObject(i).getString("userId"),
                                userProfilePicUrl = response.getJSONObject(i)
                                    .getString("userProfilePicUrl"),
                                userName = response.getJSONObject(i).getString("userName"),
                                likesCount = response.getJSONObject(i).getString("likesCount")
                                    .toLong(),
                                commentsCount = response.getJSONObject(i)
                                    .getString("commentsCount").toLong(),
                                contentWarning = response.getJSONObject(i)
                                    .getString("contentWarning"),
                                emailid = response.getJSONObject(i).getString("email")
                            )
                        )

                    }

                    // A new adapter is built on every load. Passing this fragment as the click
                    // callback routes item taps to onclick.
                    val adapter = Profilevideo_Adapter(vieww.context, SplashActivity.videolist,this@ProfileFragment)
                    // Three columns, so for example 7 videos lay out as rows of 3, 3 and 1.
                    vieww.findViewById<RecyclerView>(R.id.rv_profile_videolist).layoutManager = GridLayoutManager(vieww.context,3)
                    vieww.findViewById<RecyclerView>(R.id.rv_profile_videolist).adapter = adapter
                }
                override fun onError(anError: ANError) {
                    Log.e("error", "" + anError.message)
                }

            })
    }

    override fun onclick(pos: Int) {
        // Only the tapped position is passed to ProfilevideoActivity. requireContext throws if the
        // fragment is detached when the tap arrives.
        val intent =  Intent(requireContext(),ProfilevideoActivity::class.java)
        intent.putExtra("pos",pos)
        requireContext().startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // The spinner is shown here and hidden by getdata's response or error. Because both loads
        // run on every resume, returning from the edit screen or the picker refreshes the page.
        vieww.findViewById<ProgressBar>(R.id.progress_profile).visibility = View.VISIBLE
        getdata()
        getvideo()
    }


    // Reloads the profile header two seconds after the call
    fun getdata()
    {
        // A no-argument Handler binds to the current thread's looper, which is the main thread
        // when called from onResume, so the request starts 2000 ms later.
        Handler().postDelayed(object :Runnable{
            override fun run() {
                AndroidNetworking.get(Constants.SERVER_URL + "/takelist/" + emailid)
                    .setTag("test")
                    .setPriority(Priority.LOW)
                    .build()
                    .getAsJSONObject(object : JSONObjectRequestListener {

                        override fun onResponse(response: JSONObject) {
                            if (!isAdded) return
                            // This refresh updates only the username and picture. The counters and
                            // the cached names shown by onViewCreated keep their earlier values.
                            vieww.findViewById<TextView>(R.id.tv_username).text = ""
                            vieww.findViewById<TextView>(R.id.tv_username)
                                .text = response.getString("username")

                            vieww.findViewById<ShapeableImageView>(R.id.iv_profile_pic)
                                .setBackgroundResource(0)
                            vieww.findViewById<ShapeableImageView>(R.id.iv_profile_pic)
                                .loadCenterCropImageFromUrl(Constants.SERVER_URL + "/uploads/dp/" + response.getString("profile"))

                            vieww.findViewById<ProgressBar>(R.id.progress_profile).visibility =
                                View.INVISIBLE
                        }

                        override fun onError(anError: ANError) {
                            // Hides the spinner here too, so a failed refresh still ends the
                            // loading state.
                            Log.e("error", "" + anError.message)
                            vieww.findViewById<ProgressBar>(R.id.progress_profile).visibility =
                                View.INVISIBLE
                        }

                    })
            }

        },2000)
    }

    /**
     * Lets this fragment hand control back to its host after sign-out without knowing more of the
     * activity than click().
     */
    interface Home
    {
        fun click()
    }
}
