/*
 * Hosts the camera screen's three actions and routes what comes back from them. On create it
 * refills the companion's allvideolist with every video path in the media store, newest first,
 * then wires the record, gallery and music buttons. Recording creates a new file under the app's
 * external Movies folder and gives the capture app a FileProvider uri for it. When the capture
 * returns RESULT_OK, that path goes to VideocutterActivity. A music pick returns through
 * onActivityResult and its name is shown on screen.
 */
package torranix.shortvideo.tiktop.camera

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.ui.main.activity.GalleryvideoActivity
import torranix.shortvideo.tiktop.ui.main.activity.VideocutterActivity
import java.io.File

/**
 * The camera screen: recording goes to the device's camera app, the gallery lists the device's
 * videos, and music is picked in MusicActivity.
 */
open class BaseCameraActivity : AppCompatActivity() {

    /**
     * Set by recordVideo just before the capture starts, and read in onActivityResult to learn
     * where the capture app wrote the clip.
     */
    private var videoFile: File? = null

    companion object {
        /**
         * Kept in the companion, so it outlives this activity. loadAllVideos clears and refills it
         * on each create, so it holds only the latest query's paths.
         */
        var allvideolist = ArrayList<String>()
        const val REQUEST_VIDEO_CAPTURE = 301
        const val REQUEST_MUSIC = 302
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        supportActionBar!!.hide()
        loadAllVideos()
        findViewById<Button>(R.id.btn_record).setOnClickListener { recordVideo() }
        findViewById<Button>(R.id.btn_gallery).setOnClickListener {
            startActivity(Intent(this, GalleryvideoActivity::class.java))
        }
        findViewById<Button>(R.id.btn_music).setOnClickListener {
            // Started for a result, so the chosen song comes back through onActivityResult under
            // REQUEST_MUSIC.
            startActivityForResult(Intent(this, MusicActivity::class.java), REQUEST_MUSIC)
        }
    }

    private fun loadAllVideos() {
        // The list is cleared first, so a second onCreate does not append the same paths again. A
        // null cursor leaves the list empty.
        allvideolist.clear()
        contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Video.Media.DATA),
            null, null, MediaStore.Video.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column the projection asks for.
                allvideolist.add(cursor.getString(0))
            }
        }
    }

    private fun recordVideo() {
        // The millisecond timestamp keeps the names of separate recordings apart.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "VID_${System.currentTimeMillis()}.mp4")
        videoFile = file
        // getUriForFile throws unless a FileProvider is registered under the authority packageName
        // plus .provider. The write flag lets the capture app write through the uri.
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.provider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            // videoFile was set by recordVideo just before this capture started.
            startActivity(Intent(this, VideocutterActivity::class.java).putExtra("path", videoFile!!.path))
        }
        // 500 is the code MusicActivity returns along with its pick, as the camera tests show. A
        // null data intent sets the text to null.
        if (requestCode == REQUEST_MUSIC && resultCode == 500) {
            findViewById<TextView>(R.id.tv_music_name).text = data?.getStringExtra("musicname")
        }
    }
}
