/*
 * Shows one short video story on a full page. It reads a StoriesDataModel from the fragment
 * arguments, fills the caption, counts and profile picture, and plays the video in a looping
 * ExoPlayer that reads through the application's shared cache. Around the player it wires a like
 * toggle that updates both the shared story list and the server, plus download and share actions
 * that save the video into a folder on external storage through a download manager and a blocking
 * progress dialog. Setup order matters: setData must create the player before preparing media, and
 * the download dialog and manager must exist before any download tap. The player pauses in
 * onPause, seeks back and plays in onResume, and is released in onDestroy.
 */
package torranix.shortvideo.tiktop.ui.story

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StatFs
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.coolerfall.download.DownloadCallback
import com.coolerfall.download.DownloadManager
import com.coolerfall.download.DownloadRequest
import com.coolerfall.download.OkHttpDownloader
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.material.imageview.ShapeableImageView

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.app.MyApp
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.Privacy_policy
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.ui.main.activity.Terms_condition
import torranix.shortvideo.tiktop.ui.main.activity.UserProfileActivity
import torranix.shortvideo.tiktop.ui.main.viewmodel.MainViewModel
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.utils.formatNumberAsReadableFormat
import torranix.shortvideo.tiktop.utils.loadCenterCropImageFromUrl
import torranix.shortvideo.tiktop.utils.logError
import torranix.shortvideo.tiktop.utils.setTextOrHide

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.json.JSONArray
import org.json.JSONObject

/**
 * Built through newInstance, so the story arrives as a Parcelable argument. The layout is inflated
 * by the Fragment constructor argument, so onViewCreated can look views up directly.
 */
class StoryViewFragment : Fragment(R.layout.fragment_story_view) {

    private val viewModel: MainViewModel by activityViewModels()
    /**
     * Cache owned by the application object and handed to every fragment's data source factory, so
     * a story already fetched can be read from it instead of the network.
     */
    private val simpleCache = MyApp.simpleCache
    /**
     * Created lazily by getPlayer and released in onDestroy; it stays null until setData runs.
     */
    private var simplePlayer: SimpleExoPlayer? = null
    private var cacheDataSourceFactory: CacheDataSourceFactory? = null
    /**
     * Set to -1 by prepareMedia; nothing else in this class reads it.
     */
    private var toPlayVideoPosition = -1
    private var storiesDataModel: StoriesDataModel? = null
    /**
     * Built by setDownloadDialog in onViewCreated; downloadFile and the download callbacks assume
     * it is already initialized.
     */
    lateinit var download_dia: Dialog
    lateinit var progressBarTextCustom: TextRoundCornerProgressBar
    var videoFile: File? = null
    lateinit var downloadFileName:String
    /**
     * Id returned by downloadManager.add, used by the dialog's cancel button to stop the current
     * transfer; it is 0 before any download.
     */
    var fileDownloadingId: Int = 0
    lateinit var downloadUrl:String

    var downloadDir: File? = null
    var savedFilePath: String? = null
    /**
     * Set by the share button so that onSuccess opens the share chooser once the download
     * finishes; onSuccess clears it again.
     */
    var shareclick = false
    /**
     * Assigned in setData from the model; it is both the playback source and the download source.
     */
    lateinit var storyUrl: String
    var downloadManager: DownloadManager? = null
    /**
     * Email of the story's owner, copied from the model in setData and passed to
     * UserProfileActivity when the profile area is tapped.
     */
    var emailid = ""
    /**
     * Whether the signed-in user has liked this story. The initial GET may set it, and each like
     * tap flips it and picks the plus-one or minus-one branch.
     */
    var like = false
    /**
     * Posts the delayed hides of the play/pause icon on the thread that created the fragment.
     */
    var handler = Handler()

    companion object {
        // The model travels in a Bundle, so it must be Parcelable; onViewCreated reads it back
        // with the same key.
        fun newInstance(storiesDataModel: StoriesDataModel) = StoryViewFragment().apply {
            arguments = bundleOf(Constants.KEY_STORY_DATA to storiesDataModel)
        }
    }


    /**
     * True only when external storage is mounted read-write; read-only or absent media returns
     * false.
     */
    fun externalMemoryAvailable(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * Returns free external space as "number:unit" text from formatSize. It returns an empty
     * string when storage is not mounted, and null below API 18, where the Long StatFs getters do
     * not exist. The download and share buttons split this result on the colon.
     */
    fun getAvailableExternalMemorySize(): String? {
        if (externalMemoryAvailable()) {
            val path: File = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                val blockSize: Long = stat.blockSizeLong
                val availableBlocks: Long = stat.availableBlocksLong
                // Free bytes are available blocks times block size; for example, 1,000,000 blocks
                // of 4096 bytes give 4,096,000,000 bytes.
                return formatSize(availableBlocks * blockSize)
            } else {
                return null
            }

        }
        return "";
    }

    /**
     * Divides by 1024 at most twice, so MB is the largest unit: 4,096,000,000 bytes become
     * 4,000,000 KB and then "3906:MB". Values under 1024 bytes get no suffix, so a caller that
     * splits on the colon gets a single part.
     */
    fun formatSize(size: Long): String {
        var size = size
        var suffix: String? = null
        if (size >= 1024L) {
            suffix = ":KB"
            size /= 1024L
            if (size >= 1024L) {
                suffix = ":MB"
                size /= 1024L
            }
        }

        val resultBuffer = StringBuilder(java.lang.Long.toString(size))
        if (suffix != null) resultBuffer.append(suffix)
        return resultBuffer.toString()
    }

    /**
     * Counts as playing only the READY state with playWhenReady set. While buffering or after the
     * end it returns false, so the tap handler takes the play branch. It throws if the player was
     * never created.
     */
    fun isPlaying(): Boolean {
        return simplePlayer!!.getPlaybackState() == Player.STATE_READY && simplePlayer!!.getPlayWhenReady()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be read before setData, which dereferences storiesDataModel with !!.
        storiesDataModel = arguments?.getParcelable<StoriesDataModel>(Constants.KEY_STORY_DATA)
        setData()
        setDownloadDialog()
        // Fetches the ids of stories the current user has liked. If this story's id is among them,
        // the filled heart is shown and like is set, so the next tap removes the like. The answer
        // arrives asynchronously, and a tap before it arrives still sees like as false.
        AndroidNetworking.get(Constants.SERVER_URL + "/story/addlike/" + MainActivity.emailid)
            .setTag("test")
            .setPriority(Priority.LOW)
            .build()
            .getAsJSONArray(object : JSONArrayRequestListener {
                override fun onResponse(response: JSONArray) {
                    for (i in 0 until response.length()) {
                        Log.e("storyId", "" + storiesDataModel!!.storyId)
                        Log.e("storyId1", "" + response[i])
                        // Both sides are compared as strings, so a numeric JSON entry still
                        // matches the model's id.
                        if (storiesDataModel!!.storyId.toString() == response[i].toString() )
                        {
                            view.findViewById<AppCompatImageView>(R.id.image_view_option_like).setBackgroundResource(0)
                            view.findViewById<AppCompatImageView>(R.id.image_view_option_like).setBackgroundResource(R.drawable.ic_heart)

                            like =true
                        }
                    }
                }

                override fun onError(anError: ANError) {

                    Log.e("error12", "" + anError.message)

                }
            })

        // Like toggle that updates the UI first: the icon, the local count and the shared list
        // change at once, and then the new total is posted. A failed post is only logged, so the
        // screen and the server can disagree.
        requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like).setOnClickListener {


            // A logged-out user only gets a toast; nothing changes locally or on the server.
            if (MainActivity.login) {
                if (like == false) {

                    requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like)
                        .setBackgroundResource(0)
                    requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like)
                        .setBackgroundResource(R.drawable.ic_heart)

                    // Replaces the matching entry in the story list held by SplashActivity with
                    // the count plus one, so other screens built from that list show the new
                    // total.
                    for (i in 0 until SplashActivity.storiesDataModelList.size) {
                        if (storiesDataModel!!.storyId == SplashActivity.storiesDataModelList.get(i).storyId){
                            SplashActivity.storiesDataModelList.set(
                                i,
                                StoriesDataModel(
                                    storyId = storiesDataModel!!.storyId,
                                    storyUrl = storiesDataModel!!.storyUrl,
                                    storyThumbUrl = storiesDataModel!!.storyThumbUrl,
                                    storyDescription = storiesDataModel!!.storyDescription,
                                    musicCoverTitle = storiesDataModel!!.musicCoverTitle,
                                    musicCoverImageLink = storiesDataModel!!.musicCoverImageLink,
                                    userId = storiesDataModel!!.userId,
                                    userProfilePicUrl = storiesDataModel!!.userProfilePicUrl,
                                    userName = storiesDataModel!!.userName,
                                    likesCount = storiesDataModel!!.likesCount + 1,
                                    commentsCount = storiesDataModel!!.commentsCount,
                                    contentWarning = storiesDataModel!!.contentWarning,
                                    emailid = storiesDataModel!!.emailid
                                )
                            )
                        }
                    }
                    // The local copy is replaced too, because the next tap reads likesCount from
                    // storiesDataModel; for example, 41 becomes 42 here and the next tap brings it
                    // back to 41.
                    storiesDataModel = storiesDataModel!!.copy(likesCount = storiesDataModel!!.likesCount + 1)
                    val likecount = storiesDataModel!!.likesCount

                    requireView().findViewById<TextView>(R.id.image_view_option_like_title)?.text =
                        " "
                    requireView().findViewById<TextView>(R.id.image_view_option_like_title)?.text =
                        likecount.formatNumberAsReadableFormat()
                    like = true
                    // Sends the absolute new count, not an increment, with the story id and the
                    // user's email as query parameters.
                    AndroidNetworking.post(Constants.SERVER_URL + "/story/addlike?storyId=" + storiesDataModel!!.storyId + "&likes=" + likecount + "&email=" + MainActivity.emailid)
                        .setTag("test")
                        .setPriority(Priority.LOW)
                        .build()
                        .getAsJSONObject(object : JSONObjectRequestListener {
                            override fun onResponse(response: JSONObject) {
                            }

                            override fun onError(anError: ANError) {
                                Log.e("error", "" + anError.message)
                            }
                        })
                } else {

                    // The unlike branch mirrors the like branch, subtracting one in both the
                    // shared list and the local copy.
                    for (i in 0 until SplashActivity.storiesDataModelList.size) {
                        if (storiesDataModel!!.storyId == SplashActivity.storiesDataModelList.get(i).storyId){
                            SplashActivity.storiesDataModelList.set(
                                i,
                                StoriesDataModel(
                                    storyId = storiesDataModel!!.storyId,
                                    storyUrl = storiesDataModel!!.storyUrl,
                                    storyThumbUrl = storiesDataModel!!.storyThumbUrl,
                                    storyDescription = storiesDataModel!!.storyDescription,
                                    musicCoverTitle = storiesDataModel!!.musicCoverTitle,
                                    musicCoverImageLink = storiesDataModel!!.musicCoverImageLink,
                                    userId = storiesDataModel!!.userId,
                                    userProfilePicUrl = storiesDataModel!!.userProfilePicUrl,
                                    userName = storiesDataModel!!.userName,
                                    likesCount = storiesDataModel!!.likesCount - 1,
                                    commentsCount = storiesDataModel!!.commentsCount,
                                    contentWarning = storiesDataModel!!.contentWarning,
                                    emailid = storiesDataModel!!.emailid
                                )
                            )
                        }
                    }

                    requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like)
                        .setBackgroundResource(0)
                    requireView().findViewById<AppCompatImageView>(R.id.image_view_option_like)
                        .setBackgroundResource(R.drawable.like)

                    storiesDataModel = storiesDataModel!!.copy(likesCount = storiesDataModel!!.likesCount - 1)
                    val likecount = storiesDataModel!!.likesCount
                    requireView().findViewById<TextView>(R.id.image_view_option_like_title)?.text = " "
                    requireView().findViewById<TextView>(R.id.image_view_option_like_title)?.text =
                        likecount.formatNumberAsReadableFormat()
                    like = false
                    // Same endpoint as the like path; the server receives the lowered total with
                    // the same parameters.
                    AndroidNetworking.post(Constants.SERVER_URL + "/story/addlike?storyId=" + storiesDataModel!!.storyId + "&likes=" + likecount + "&email=" + MainActivity.emailid)
                        .setTag("test")
                        .setPriority(Priority.LOW)
                        .build()
                        .getAsJSONObject(object : JSONObjectRequestListener {
                            override fun onResponse(response: JSONObject) {
                            }

                            override fun onError(anError: ANError) {
                                Log.e("error", "" + anError.message)
                            }
                        })

                }

            }else{
                Toast.makeText(requireContext(), "Please login first", Toast.LENGTH_SHORT).show()

            }




        }
        // A tap on the video pauses it when playing (showing the play icon) or resumes it
        // otherwise (showing the pause icon). It then flips the icon's visibility and schedules a
        // hide after two seconds, so the icon flashes briefly.
        requireView().findViewById<RelativeLayout>(R.id.rl_videomain).setOnClickListener {

            if (isPlaying()) {
                requireView().findViewById<ImageView>(R.id.iv_play).setBackgroundResource(0)
                requireView().findViewById<ImageView>(R.id.iv_play).setBackgroundResource(R.drawable.play1)
                pauseVideo()
            } else {
                requireView().findViewById<ImageView>(R.id.iv_play).setBackgroundResource(0)
                requireView().findViewById<ImageView>(R.id.iv_play).setBackgroundResource(R.drawable.pause)
                playVideo()
            }
            if (requireView().findViewById<ImageView>(R.id.iv_play).visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(R.id.iv_play).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
            }
            // The try absorbs the exception requireView throws if the view is already gone when
            // the delayed task runs.
            handler.postDelayed({
                try {
                    if (requireView().findViewById<ImageView>(R.id.iv_play).visibility == View.VISIBLE) {
                        requireView().findViewById<ImageView>(R.id.iv_play).visibility =
                            View.INVISIBLE
                    }
                } catch (e: Exception) {

                }
            }, 2000)
        }
        // Opens the owner's profile screen, keyed by the email copied in setData.
        requireView().findViewById<ConstraintLayout>(R.id.container_profile).setOnClickListener {
            Log.e("emailidclick",emailid)
            requireContext().startActivity(
                Intent(
                    requireContext(),
                    UserProfileActivity::class.java
                ).putExtra("emailid", emailid)
            )
        }
        // ActivityNotFoundException is caught because no installed app may handle the web view
        // intent.
        requireView().findViewById<ImageView>(R.id.iv_insta).setOnClickListener {
            try {
                requireContext().startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/sampleaccount/")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Log.e("activity", "" + e)
            }
        }
            // Hides the play icon two seconds after setup, using the same guarded delayed task as
            // the tap handler.
            handler.postDelayed({
                try {
                    if (requireView().findViewById<ImageView>(R.id.iv_play).visibility == View.VISIBLE) {
                        requireView().findViewById<ImageView>(R.id.iv_play).visibility =
                            View.INVISIBLE
                    }
                } catch (e: Exception) {

                }
            }, 2000)
            // One download manager per fragment with up to three worker threads. It must exist
            // before downloadFile runs, which uses it with !!.
            downloadManager = DownloadManager.Builder().context(context)
                .downloader(
                    OkHttpDownloader.create(
                        OkHttpClient.Builder().build()
                    )
                )
                .threadPoolSize(3)
                .build()
        // Menu items are matched by their displayed titles, so these strings must equal the titles
        // in the popup menu resource; any other title does nothing.
        requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            val popup =
                PopupMenu(requireContext(), requireView().findViewById<ImageView>(R.id.iv_menu))
            //inflate
            popup.menuInflater.inflate(R.menu.poupup_menu, popup.menu)

            //implement click
            popup.setOnMenuItemClickListener {
                if (it.title == "Privacy Policy") {
                    startActivity(
                        Intent(
                            requireContext(),
                            Privacy_policy::class.java
                        )
                    )
                } else if (it.title == "Terms & Conditions") {
                    startActivity(
                        Intent(
                            requireContext(),
                            Terms_condition::class.java
                        )
                    )
                } else if (it.title == "Rate us") {
                    requireContext().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().packageName)
                        )
                    )
                } else if (it.title == "Website") {
                    requireContext().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://app-site.example/index.html")
                        )
                    )
                } else if (it.title == "Report") {
                    showReportDialog()
                }

                // Returning true marks the click as handled.
                true
            }


            popup.show()

        }

        // Shares a text link to the app's store listing, not the video itself.
        requireView().findViewById<ImageView>(R.id.iv_share)
            .setOnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    "I’ve use this Application. Download on Google Play..\n\n"
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + requireContext().packageName
                )
                requireContext().startActivity(Intent.createChooser(intent, "Share App..."))
            }
        // Download requires more than 100 MB free: "3906:MB" passes, while "800:KB" shows Memory
        // Low. A null size result makes !! throw into the outer catch. A result with no unit part
        // makes sizeAndUnit[1] throw into the inner catch, and the tap then ends silently.
        requireView().findViewById<AppCompatImageView>(R.id.image_view_option_download)
            .setOnClickListener {
                try {
                    val sizeAndUnit = getAvailableExternalMemorySize()!!.split(":")
                    if (sizeAndUnit.isNotEmpty()) {
                        if (sizeAndUnit[0].trim().isNotEmpty()) {
                            try {
                                val availableSize = sizeAndUnit[0].toInt()
                                if (availableSize > 100 && sizeAndUnit[1] == "MB") {
                                    downloadUrl = storyUrl;
                                    // The file name is the last path segment of the URL, so a URL
                                    // ending in /videos/abc.mp4 gives "abc.mp4".
                                    downloadFileName = storyUrl.substring(
                                        downloadUrl.lastIndexOf("/") + 1,
                                        downloadUrl.length
                                    ); //Get file name with extension
                                    Log.e("downloadfilename", downloadFileName);

                                    // Files go to a folder named after the app name string at the
                                    // root of external storage; mkdir creates only that single
                                    // level.
                                    downloadDir = File(
                                        Environment.getExternalStorageDirectory()
                                            .toString() + "/" + context?.resources?.getString(R.string.app_name)
                                    )
                                    if (!downloadDir!!.exists()) {
                                        downloadDir!!.mkdir()
                                    }
                                    videoFile = File(downloadDir, downloadFileName);
                                    // An existing file with the same name counts as already
                                    // downloaded, so no second transfer starts. Otherwise an empty
                                    // file is created first, and the download manager fills it.
                                    if (!videoFile!!.exists()) {
                                        try {
                                            videoFile!!.createNewFile();
                                        } catch (e: IOException) {
                                            e.printStackTrace();
                                        }

                                        downloadFile()
                                    } else {
                                        if (videoFile != null) {
                                            Toast.makeText(
                                                context,
                                                "Already Downloaded",
                                                Toast.LENGTH_SHORT
                                            ).show();
                                            savedFilePath = videoFile!!.path
                                        }
                                    }


                                } else {
                                    Toast.makeText(
                                        context,
                                        "Memory Low",
                                        Toast.LENGTH_SHORT
                                    ).show();

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Uses the same space check and path as download. If the file is missing it downloads
        // first, and FileDownloadCallback shares it on success because shareclick is set; if the
        // file exists it is shared at once.
        requireView().findViewById<AppCompatImageView>(R.id.image_view_option_share)
            .setOnClickListener {
                shareclick = true
                try {
                    val sizeAndUnit = getAvailableExternalMemorySize()!!.split(":")
                    if (sizeAndUnit.isNotEmpty()) {
                        if (sizeAndUnit[0].trim().isNotEmpty()) {
                            try {
                                val availableSize = sizeAndUnit[0].toInt()
                                if (availableSize > 100 && sizeAndUnit[1] == "MB") {
                                    downloadUrl = storyUrl;
                                    downloadFileName = storyUrl.substring(
                                        downloadUrl.lastIndexOf("/") + 1,
                                        downloadUrl.length
                                    ); //Get file name with extension
                                    Log.e("downloadfilename", downloadFileName);

                                    downloadDir = File(
                                        Environment.getExternalStorageDirectory()
                                            .toString() + "/" + context?.resources?.getString(R.string.app_name)
                                    )
                                    if (!downloadDir!!.exists()) {
                                        downloadDir!!.mkdir()
                                    }
                                    videoFile = File(downloadDir, downloadFileName);
                                    if (!videoFile!!.exists()) {
                                        try {
                                            videoFile!!.createNewFile();
                                        } catch (e: IOException) {
                                            e.printStackTrace();
                                        }

                                        downloadFile()
                                    } else {
                                        if (videoFile != null) {
                                            savedFilePath = videoFile!!.path

                                            try {
                                                val share = Intent(Intent.ACTION_SEND)
                                                share.type = "video/*"

                                                // The authority is the package name plus
                                                // ".provider", which must match a FileProvider the
                                                // app declares. The read grant lets the receiving
                                                // app open the content URI.
                                                val uri = FileProvider.getUriForFile(
                                                    requireContext(),
                                                    requireContext().packageName + ".provider",
                                                    File(videoFile!!.path)
                                                )

                                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                share.putExtra(Intent.EXTRA_STREAM, uri)


                                                // The text extra travels with the video and points
                                                // to the app's store listing.
                                                share.putExtra(
                                                    Intent.EXTRA_TEXT,
                                                    "I’ve use this Application. Download on Google Play..\n\n${
                                                        """https://play.google.com/store/apps/details?id=${requireActivity().packageName}""".trimIndent()
                                                    }"
                                                )
                                                startActivity(
                                                    Intent.createChooser(
                                                        share,
                                                        "Share Your Video!"
                                                    )
                                                )
                                            } catch (e: Exception) {
                                                Log.e("errorshare", e.message!!)
                                            }
                                        }

                                    }


                                } else {
                                    Toast.makeText(
                                        context,
                                        "Memory Low",
                                        Toast.LENGTH_SHORT
                                    ).show();

                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * Pauses playback and shows the blocking dialog before queuing the transfer into videoFile.
     * The request allows up to five retries two seconds apart and reports progress every second.
     * Exceptions while queuing are swallowed.
     */
    fun downloadFile() {

        try {

            pauseVideo()
            download_dia.show();
            fileDownloadingId = downloadManager!!.add(
                DownloadRequest.Builder()
                    .url(storyUrl)
                    .retryTime(5)
                    .retryInterval(2, TimeUnit.SECONDS)
                    .progressInterval(1, TimeUnit.SECONDS)
                    .priority(com.coolerfall.download.Priority.HIGH)
                    .allowedNetworkTypes(1)
                    .destinationFilePath(videoFile!!.path)
                    .downloadCallback(FileDownloadCallback())
                    .build()
            )
        } catch (ex: Exception) {

        }
    }
    /**
     * An inner class, so the callbacks can reach this fragment's dialog, progress bar, shareclick
     * and videoFile.
     */
    inner class FileDownloadCallback : DownloadCallback() {
        override fun onStart(downloadId: Int, totalBytes: Long) {
            Log.e("failtodownload","start")
        }

        override fun onRetry(downloadId: Int) {

        }

        /**
         * Whole-number percentage; for example, 3,000,000 of 12,000,000 bytes gives 25. The bar
         * never shows 100, because onSuccess dismisses the dialog instead.
         */
        override fun onProgress(downloadId: Int, bytesWritten: Long, totalBytes: Long) {
            val progress = bytesWritten * 100 / totalBytes
            if (progress != 100L) {
                progressBarTextCustom.progress = progress.toFloat()
                progressBarTextCustom.setProgressText(progress.toString());
            }
        }

        /**
         * Closes the dialog and opens the video share chooser only when the share button started
         * the download. Clearing shareclick first keeps a later plain download from sharing.
         */
        override fun onSuccess(downloadId: Int, filePath: String) {
            Log.e("failtodownload","onSuccess")
            download_dia.dismiss();

            if (shareclick) {
                shareclick = false
                try {
                    val share = Intent(Intent.ACTION_SEND)
                    share.type = "video/*"

                    val uri = FileProvider.getUriForFile(
                        requireContext(),
                        requireContext().packageName + ".provider",
                        File(videoFile!!.path)
                    )

                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    share.putExtra(Intent.EXTRA_STREAM, uri)


                    share.putExtra(
                        Intent.EXTRA_TEXT,
                        "I’ve use this Application. Download on Google Play..\n\n${
                            """https://play.google.com/store/apps/details?id=${requireActivity().packageName}""".trimIndent()
                        }"
                    )
                    requireContext().startActivity(
                        Intent.createChooser(
                            share,
                            "Share Your Video!"
                        )
                    )
                } catch (e: Exception) {
                    Log.e("errorshare", e.message!!)
                }
            }

        }

        /**
         * A failed transfer closes the dialog and deletes the empty or partial file created before
         * the download, so the next tap downloads again instead of reporting Already Downloaded.
         */
        override fun onFailure(downloadId: Int, statusCode: Int, errMsg: String) {
            Log.e("failtodownload","" + downloadId)
            Log.e("failtodownload","" + statusCode)
            Log.e("failtodownload","" + errMsg)
            download_dia.dismiss()
            deleteVideo()
        }
    }

    /**
     * Fills the texts and avatar from the model, then creates the player, attaches it to the
     * PlayerView and prepares the story URL. getPlayer must run before prepareMedia, because that
     * step needs cacheDataSourceFactory.
     */
    private fun setData() {

        emailid = storiesDataModel!!.emailid.toString()
        Log.e("emailid",""+storiesDataModel!!.emailid.toString())
        requireView().findViewById<AppCompatTextView>(R.id.text_view_account_handle)
            .setTextOrHide(storiesDataModel?.userName)
        requireView().findViewById<AppCompatTextView>(R.id.text_view_video_description)
            .setTextOrHide(storiesDataModel?.storyDescription)
        requireView().findViewById<AppCompatTextView>(R.id.text_view_music_title)
            .setTextOrHide(storiesDataModel?.musicCoverTitle)

        requireView().findViewById<AppCompatTextView>(R.id.image_view_option_comment_title)?.apply {
            text = storiesDataModel?.commentsCount?.formatNumberAsReadableFormat()
        }
        requireView().findViewById<TextView>(R.id.image_view_option_like_title)?.apply {
            text = storiesDataModel?.likesCount?.formatNumberAsReadableFormat()
        }
        requireView().findViewById<ShapeableImageView>(R.id.image_view_profile_pic)?.apply {
            loadCenterCropImageFromUrl(storiesDataModel?.userProfilePicUrl)
        }
        requireView().findViewById<AppCompatTextView>(R.id.text_view_music_title).isSelected = true

        val player = getPlayer()
        requireView().findViewById<PlayerView>(R.id.player_view_story).player = player
        storyUrl = storiesDataModel?.storyUrl!!
        prepareMedia(storyUrl)

    }

    /**
     * Pausing keeps the player and its position; the player is only released in onDestroy.
     */
    override fun onPause() {
        pauseVideo()
        super.onPause()
    }

    /**
     * Runs restartVideo, so coming back to this page seeks to the default position, plays, and
     * resets the icon to pause.
     */
    override fun onResume() {
        restartVideo()
        super.onResume()
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    /**
     * Sets the player and the cache factory together. The factory reads through the shared cache
     * and falls back to HTTP with a user agent built from "exo".
     */
    private fun prepareVideoPlayer() {
        simplePlayer = ExoPlayerFactory.newSimpleInstance(context)
        cacheDataSourceFactory = CacheDataSourceFactory(
            simpleCache,
            DefaultHttpDataSourceFactory(Util.getUserAgent(context, "exo"))
        )
    }

    /**
     * Creates the player only on the first call; later calls return the same instance.
     */
    private fun getPlayer(): SimpleExoPlayer? {
        if (simplePlayer == null) {
            prepareVideoPlayer()
        }
        return simplePlayer
    }

    /**
     * Prepares the URI with position and state reset, loops the single item with REPEAT_MODE_ONE,
     * and attaches playerCallback. If simplePlayer is null, nothing is prepared.
     */
    private fun prepareMedia(linkUrl: String) {
        this@StoryViewFragment.logError("prepareMedia linkUrl: $linkUrl")
        val uri: Uri = Uri.parse(linkUrl)
        val mediaSource = ProgressiveMediaSource.Factory(cacheDataSourceFactory).createMediaSource(uri)
        simplePlayer?.apply {
            prepare(mediaSource, true, true)
            setRepeatMode(Player.REPEAT_MODE_ONE)
            addListener(playerCallback)
        }
        toPlayVideoPosition = -1
    }

    /**
     * Turns on artwork display in the given PlayerView and sets the drawable as its default
     * artwork.
     */
    private fun setArtwork(drawable: Drawable, playerView: PlayerView) {
        playerView.useArtwork = true
        playerView.defaultArtwork = drawable
    }

    /**
     * Setting playWhenReady starts playback once enough media is buffered; pauseVideo clears it.
     */
    fun playVideo() {
        simplePlayer?.playWhenReady = true
    }

    /**
     * Seeks to the default position and plays; when the player is null it falls back to
     * prepareMedia.
     */
    private fun restartVideo() {
        requireView().findViewById<ImageView>(R.id.iv_play).setBackgroundResource(0)
        requireView().findViewById<ImageView>(R.id.iv_play).setBackgroundResource(R.drawable.pause)
        simplePlayer?.let {
            it.seekToDefaultPosition()
            it.playWhenReady = true
        } ?: run {
            prepareMedia(storyUrl)
        }
    }

    fun pauseVideo() {
        simplePlayer?.playWhenReady = false

    }

    /**
     * stop(true) resets the player's media and state before release frees its resources; the field
     * itself is not cleared.
     */
    private fun releasePlayer() {
        simplePlayer?.let {
            it.stop(true)
            it.release()
        }
    }

    /**
     * Builds a title-less dialog with a transparent window background that cannot be cancelled.
     * Back presses and outside taps cannot close it, so only the cancel button or the download
     * callbacks dismiss it.
     */
    fun setDownloadDialog() {

        download_dia = Dialog(requireContext())
        download_dia.requestWindowFeature(Window.FEATURE_NO_TITLE)
        download_dia.setContentView(R.layout.new_dialogue_layout)

        download_dia.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        download_dia.setCanceledOnTouchOutside(false)

        download_dia.setCancelable(false)


        progressBarTextCustom =
            download_dia.findViewById<TextRoundCornerProgressBar>(R.id.progressBarTextCustom)


        // Cancel stops the transfer by its id, removes the partial file, and resumes the playback
        // that downloadFile paused.
        download_dia.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            downloadManager?.cancel(fileDownloadingId)
            download_dia.dismiss()
            deleteVideo()
            playVideo()
        }


    }

    /**
     * Deletes the current videoFile and notifies the media scanner. A null videoFile makes !!
     * throw, and the catch logs it.
     */
    fun deleteVideo()
    {
        try{


            videoFile!!.delete()
            Log.e("deleteerror","" + videoFile!!.path)
            callBroadCast()
        }catch (e:Exception)
        {
            e.printStackTrace()
            Log.e("deleteerror","" + e.message)
        }
    }

    /**
     * From API 19 it asks the media scanner to rescan the file's URI so the gallery reflects the
     * change. Older versions broadcast media mounted for the app's files directory.
     */
    fun callBroadCast() {
        Log.e("deleteerror","" + videoFile)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            intent.data = Uri.fromFile(videoFile)
            requireContext().sendBroadcast(intent)
        } else {
            requireContext().sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + requireContext().filesDir)
                )
            )
        }
    }

    /**
     * Only logs state changes; errors go to the interface's default handling.
     */
    private val playerCallback = object : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            this.logError("onPlayerStateChanged playbackState: $playbackState")
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            super.onPlayerError(error)
        }

    }



    /**
     * The report dialog closes on back or outside tap. Its button posts the chosen reason text
     * together with the story id.
     */
    fun showReportDialog() {
        // custom dialog
        var dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)


        dialog.setContentView(R.layout.activity_report)

        dialog.show()
        dialog.findViewById<Button>(R.id.btn_report)
            .setOnClickListener {


                val radioGroup: RadioGroup = dialog.findViewById(R.id.groupradio)
                // With nothing selected, getCheckedRadioButtonId returns -1, findViewById finds no
                // view, and the user is asked to pick a reason.
                val selectedId: Int = radioGroup.getCheckedRadioButtonId()
                val radioButton: RadioButton? = dialog.findViewById(selectedId)
                if (radioButton != null) {
                    Log.e("select", "" + radioButton.text.toString())

                    AndroidNetworking.post(Constants.SERVER_URL + "/story/report?storyid=" + storiesDataModel!!.storyId + "&reportdesc=" + radioButton.text)
                        .setTag("test")
                        .setPriority(Priority.LOW)
                        .build()
                        .getAsJSONObject(object : JSONObjectRequestListener {
                            override fun onResponse(response: JSONObject) {
                            }

                            override fun onError(anError: ANError) {
                                Log.e("error", "" + anError.message)
                            }
                        })
                    // The success toast and the dismiss happen right away, before the server
                    // answers; a failed post is only logged.
                    Toast.makeText(requireContext(), "Report success", Toast.LENGTH_SHORT).show()

                    dialog.dismiss()
                } else {
                    Toast.makeText(requireContext(), "please select reason", Toast.LENGTH_SHORT).show()
                }
            }


    }

}
