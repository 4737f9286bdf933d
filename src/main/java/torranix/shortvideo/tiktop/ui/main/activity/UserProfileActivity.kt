/*
 * Shows another user's profile: their name, counts and picture, whether the signed-in user already
 * follows them, a button to toggle that follow, and a three-column grid of their videos. onCreate
 * fires two GET requests without waiting on either, so their callbacks can arrive in either order,
 * and it also wires the follow button. Both callbacks write straight into the views. onResume
 * calls getvideo, which refills the shared SplashActivity.videolist and attaches a fresh adapter,
 * and a grid tap comes back through onclick to open ProfilevideoActivity. The `following` flag is
 * written by the follow-list callback and by both follow responses, and it decides what the click
 * handler does next.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.imageview.ShapeableImageView

import dagger.hilt.android.AndroidEntryPoint

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.home.adapter.Profilevideo_Adapter
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.utils.formatNumberAsReadableFormat
import torranix.shortvideo.tiktop.utils.loadCenterCropImageFromUrl

import org.json.JSONArray
import org.json.JSONObject

/**
 * Hilt injection is set up through the annotation and the Hilt_UserProfileActivity base class, so
 * the activity is still an AppCompatActivity. Implementing Imageclick lets Profilevideo_Adapter
 * report grid taps back here.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class UserProfileActivity : Hilt_UserProfileActivity(), Profilevideo_Adapter.Imageclick {

    /**
     * Email of the profile being viewed; it is compared with MainActivity.emailid and appended to
     * every request URL.
     */
    var emailid ="";
    /**
     * Tracks whether the signed-in user follows this profile; it changes only after a successful
     * response, never on error.
     */
    var following =false;
    /**
     * Set in onDestroy and checked before the profile picture is loaded.
     */
    var destroyed= false;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_profile_fragment)



        // Kotlin's toString on a null extra returns the text "null", so a missing extra does not
        // throw; "null" is used as the email instead.
        emailid =intent.getStringExtra("emailid").toString()

        // Viewing your own profile hides the follow button entirely.
        if (MainActivity.emailid.equals(emailid)){
            findViewById<RelativeLayout>(R.id.rl_follow).visibility= View.GONE

        }


        // The response holds Following, Followers and Likes as strings that are parsed with
        // toLong; a non-numeric value throws inside onResponse, and the remaining fields are not
        // set.
        AndroidNetworking.get(Constants.SERVER_URL + "/takelist/"+emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    findViewById<TextView>(R.id.tv_username).text=response.getString("username")
                    findViewById<AppCompatTextView>(R.id.tv_following).text=response.getString("Following").toLong().formatNumberAsReadableFormat()
                    findViewById<AppCompatTextView>(R.id.tv_followers).text=response.getString("Followers").toLong().formatNumberAsReadableFormat()
                    findViewById<AppCompatTextView>(R.id.tv_likes).text=response.getString("Likes").toLong().formatNumberAsReadableFormat()

                    // Only the image load is guarded; the text views above are set even after the
                    // activity is destroyed.
                    if (!destroyed){
                        findViewById<ShapeableImageView>(R.id.iv_profile_pic).loadCenterCropImageFromUrl(Constants.SERVER_URL + "/uploads/dp/"+response.getString("profile"))
                    }


                }

                override fun onError(error: ANError) {
                    Log.e("error", "" + error.message )
                }
            })

        // Fetches the signed-in user's follow list as a JSON array whose entries are compared as
        // strings with this profile's emailid.
        AndroidNetworking.get(Constants.SERVER_URL + "/story/follow/"+MainActivity.emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    // Mark the button as "Following" if this profile is in the current user's follow list
                    var i=0
                    // The scan does not stop at a match. For ["a@x", "b@x"] and emailid "b@x", the
                    // match at i=1 switches the button to Following; a duplicate entry just
                    // reapplies the same state.
                    while (i<response.length()){
                        if (emailid.equals(response.get(i).toString())){

                            // Clearing the background to 0 first, then setting the drawable, is
                            // the same two-step swap the click handler uses.
                            findViewById<RelativeLayout>(R.id.rl_follow).setBackgroundResource(0)
                            findViewById<RelativeLayout>(R.id.rl_follow).setBackgroundResource(R.drawable.follow)
                            findViewById<TextView>(R.id.tv_follow).text=""
                            findViewById<TextView>(R.id.tv_follow).text="Following"
                            findViewById<TextView>(R.id.tv_follow).setTextColor(resources.getColor(R.color.colorWhite))
                            following=true
                        }
                        i++

                    }

                }

                override fun onError(error: ANError) {
                    Log.e("error12", "" + error.message )
                }
            })

        // The click handler works only when logged in, and branches on `following` as it stands at
        // the moment of the click.
        findViewById<RelativeLayout>(R.id.rl_follow).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Logged-out users get a toast and no request is sent.
                if (MainActivity.login){

                    if (!following){

                        // email1 is the signed-in user and email2 is the viewed profile. This
                        // response uses the lowercase key "followers", unlike "Followers" from
                        // takelist.
                        AndroidNetworking.post(Constants.SERVER_URL + "/story/follow?email1="+MainActivity.emailid+"&email2="+emailid+"")
                            .setTag("test")
                            .setPriority(Priority.LOW)
                            .build()
                            .getAsJSONObject(object : JSONObjectRequestListener {
                                override fun onResponse(response: JSONObject) {
                                    findViewById<RelativeLayout>(R.id.rl_follow).setBackgroundResource(0)
                                    findViewById<RelativeLayout>(R.id.rl_follow).setBackgroundResource(R.drawable.follow)
                                    findViewById<TextView>(R.id.tv_follow).text=""
                                    findViewById<TextView>(R.id.tv_follow).text="Following"
                                    findViewById<TextView>(R.id.tv_follow).setTextColor(resources.getColor(R.color.colorWhite))

                                    findViewById<AppCompatTextView>(R.id.tv_followers).text=""
                                    findViewById<AppCompatTextView>(R.id.tv_followers).text=
                                        response.getString("followers").toLong().formatNumberAsReadableFormat()
                                    // Set only here on success, so a failed POST leaves both the
                                    // flag and the button unchanged.
                                    following=true
                                }

                                override fun onError(error: ANError) {
                                    Log.e("error", "" + error.message )
                                }
                            })
                    }
                    else{

                        // This sends the same URL as the follow branch; only the UI applied
                        // afterwards differs. Here it restores a white background with black
                        // "Follow" text.
                        AndroidNetworking.post(Constants.SERVER_URL + "/story/follow?email1="+MainActivity.emailid+"&email2="+emailid+"")
                            .setTag("test")
                            .setPriority(Priority.LOW)
                            .build()
                            .getAsJSONObject(object : JSONObjectRequestListener {
                                override fun onResponse(response: JSONObject) {
                                    findViewById<RelativeLayout>(R.id.rl_follow).setBackgroundResource(0)
                                    findViewById<RelativeLayout>(R.id.rl_follow).setBackgroundResource(R.color.colorWhite)
                                    findViewById<TextView>(R.id.tv_follow).text=" "
                                    findViewById<TextView>(R.id.tv_follow).text="Follow"
                                    findViewById<TextView>(R.id.tv_follow).setTextColor(resources.getColor(R.color.colorBlack))

                                    findViewById<AppCompatTextView>(R.id.tv_followers).text=""
                                    findViewById<AppCompatTextView>(R.id.tv_followers).text=
                                        response.getString("followers").toLong().formatNumberAsReadableFormat()
                                    // Reset only after the server answers, so a quick second tap
                                    // before the response still sees the old value.
                                    following=false
                                }

                                override fun onError(error: ANError) {
                                    Log.e("error", "" + error.message )
                                }
                            })

                    }

                }
                else{
                    Toast.makeText(this@UserProfileActivity,"Please login first",Toast.LENGTH_SHORT).show()

                }

            }
        })


    }

    /**
     * Reloads the profile's videos into SplashActivity.videolist and shows them in the grid.
     */
    fun getvideo() {

        // The shared list is emptied before the request, so it stays empty until the response
        // arrives, and stays empty if the request fails. Any other screen reading it sees this
        // profile's videos afterwards.
        SplashActivity.videolist.clear()

        AndroidNetworking.get(Constants.SERVER_URL + "/story/list/"+emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    Log.e("res",""+response)
                    // Every element must carry all thirteen keys, and the numeric ones must parse
                    // as Long. A missing key throws partway through, leaving the list partly
                    // filled and no adapter attached.
                    for (i in 0 until response.length()){

                        SplashActivity.videolist.add(
                            StoriesDataModel(
                                response.getJSONObject(i).getString("storyId").toLong(),
                                response.getJSONObject(i).getString("storyUrl"),
                                response.getJSONObject(i).getString("storyThumbUrl"),
                                response.getJSONObject(i).getString("storyDescription"),
                                response.getJSONObject(i).getString("musicCoverTitle"),
                                response.getJSONObject(i).getString("musicCoverImageLink"),
                                response.getJSONObject(i).getString("userId"),
                                response.getJSONObject(i).getString("userProfilePicUrl"),
                                response.getJSONObject(i).getString("userName"),
                                response.getJSONObject(i).getString("likesCount").toLong(),
                                response.getJSONObject(i).getString("commentsCount").toLong(),
                                response.getJSONObject(i).getString("contentWarning"),
                                response.getJSONObject(i).getString("email")

                            ))
                    }

                    // A new adapter over the shared list is built on each load; the grid shows
                    // three items per row.
                    var adapter =Profilevideo_Adapter(this@UserProfileActivity,SplashActivity.videolist,this@UserProfileActivity)
                    findViewById<RecyclerView>(R.id.rv_profile_videolist).layoutManager = GridLayoutManager(this@UserProfileActivity,3)
                    findViewById<RecyclerView>(R.id.rv_profile_videolist).adapter = adapter


                }

                override fun onError(error: ANError) {
                    Log.e("error", "" + error.message )

                }
            })



    }

    /**
     * Runs on first display and again every time the activity returns to the foreground, for
     * example after coming back from ProfilevideoActivity.
     */
    override fun onResume() {
        super.onResume()
        getvideo()
    }

    /**
     * Only the tapped position is passed along; the videos themselves stay in
     * SplashActivity.videolist.
     */
    override fun onclick(pos: Int) {
        val intent =Intent(this, ProfilevideoActivity::class.java)
        intent.putExtra("pos",pos)
        startActivity(intent)
    }

    override fun onDestroy() {
        // Set before super.onDestroy so a profile response arriving later skips the image load.
        destroyed=true
        super.onDestroy()

    }


}
