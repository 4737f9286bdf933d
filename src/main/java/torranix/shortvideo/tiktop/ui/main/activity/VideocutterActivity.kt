/*
 * Lets the user trim a video and uploads the trimmed clip to the backend. onCreate reads the
 * "path" extra, loads it into the trimmer view with a maximum duration of 30, and relabels the
 * trimmer's save button as upload. When the trimmer calls getResult, a non-cancelable progress
 * dialog is shown and a worker thread posts the file as a multipart form to the story upload
 * endpoint. The activity then finishes whether the upload succeeds or fails; cancelAction finishes
 * it at once.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.app.ProgressDialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.utils.Constants
import java.io.File
import java.io.IOException
import life.knowledge4.videotrimmer.K4LVideoTrimmer
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class VideocutterActivity : AppCompatActivity(), OnTrimVideoListener {
    /**
     * Created in onCreate; getResult uses it, so onCreate must have run first or the lateinit read
     * throws.
     */
    lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videocutter)
        progress= ProgressDialog(this)


        val path = intent.getStringExtra("path")
        Log.e("path", "" + path)
        val trimmer: K4LVideoTrimmer = findViewById(R.id.timeLine)
        trimmer.setOnTrimVideoListener(this)
        trimmer.setVideoURI(Uri.parse(path))
        trimmer.setMaxDuration(30)
        // btSave is looked up inside the trimmer's own view, so this renames the library's save
        // button.
        val button = trimmer.findViewById<Button>(R.id.btSave)
        button.setText(R.string.upload)
    }

    /**
     * The trimmer calls this with the trimmed file's URI, possibly off the main thread, so the
     * dialog is shown through runOnUiThread.
     */
    override fun getResult(uri: Uri) {
        runOnUiThread {
            progress.setTitle("Uploading")
            progress.setMessage("Please wait...");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();
        }
        // The blocking network call runs on its own thread because Android rejects network access
        // on the main thread.
        Thread(Runnable {
            // The URI's string form is used directly as the file path.
            val file = File(uri.toString())
            val filePath = file.path
            val mimeType = getMimeType(filePath)
            val fullName = file.absolutePath;

            val client: OkHttpClient = OkHttpClient()
            val fileBody: RequestBody = RequestBody.create(mimeType.toMediaTypeOrNull(), file)
            // Two parts: "type" carries the MIME string, and "upload" carries the file under the
            // name after its last slash, e.g. "/a/b/clip.mp4" gives "clip.mp4".
            val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", mimeType)
                .addFormDataPart(
                    "upload",
                    fullName.substring(fullName.lastIndexOf("/") + 1),
                    fileBody
                )
                .build()
            val request: Request = Request.Builder()
                .url(Constants.SERVER_URL + "/story/upload?email=" + MainActivity.emailid)
                .post(requestBody)
                .build()
            try {
                val response: Response = client.newCall(request).execute()
                response.close()
                // A non-2xx status is raised as IOException so that the same catch handles it as a
                // network failure.
                if (!response.isSuccessful) {
                    throw IOException("Error : $response")
                }else{
                    progress.dismiss()
                    finish()
                }
            }catch (e: IOException) {
                e.printStackTrace()
                runOnUiThread {
                    progress.dismiss()
                    Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show()
                }
                // Both branches finish the activity, so the user leaves this screen whatever the
                // upload's outcome.
                finish()
            }
        }).start()

    }

    override fun cancelAction() {
        finish()
    }
    /**
     * For example, "clip.mp4" maps to "video/mp4"; an unknown or missing extension falls back to
     * "application/octet-stream".
     */
    private fun getMimeType(url: String): String {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "application/octet-stream"
    }
}
