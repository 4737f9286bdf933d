/*
 * Robolectric tests for the path from capture to upload and for the gallery and music pickers.
 * MediaRows answers MediaStore queries with the rows each test seeds, so those screens see a known
 * library. The record test acts as the capture app by writing bytes to the path the cutter
 * receives, then checks that those bytes reach the test server. The music test gives
 * ShadowMediaPlayer info for some songs only, so one song fails to play.
 */
package torranix.shortvideo.tiktop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import torranix.shortvideo.tiktop.camera.BaseCameraActivity
import torranix.shortvideo.tiktop.camera.MusicActivity
import torranix.shortvideo.tiktop.camera.PortraitCameraActivity
import torranix.shortvideo.tiktop.ui.main.activity.GalleryvideoActivity
import torranix.shortvideo.tiktop.ui.main.activity.MainActivity
import torranix.shortvideo.tiktop.ui.main.activity.VideocutterActivity
import java.io.File

/** Record, gallery, music, trim and upload. */
@RunWith(RobolectricTestRunner::class)
class CameraTest : AppTest() {

    @Before
    fun mediaLibrary() {
        MediaRows.rows.clear()
        Robolectric.setupContentProvider(MediaRows::class.java, MediaStore.AUTHORITY)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // findViewHolderForAdapterPosition stays null until the list has laid out and bound that
        // position, so callers wait before they read or tap a row.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapRow(list: RecyclerView, position: Int) = row(list, position).performClick()

    @Test
    fun recordedVideoIsTrimmedAndUploadedAsTheUsersStory() {
        val me = newEmail()
        val main = openMain()
        signIn(main, me)
        // Camera, microphone and storage permissions are granted up front, so no permission prompt
        // interrupts the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.findViewById<View>(R.id.rl_video).performClick()
        val cameraIntent = shadowOf(main).nextStartedActivity
        // Once signed in, the record area opens the portrait camera screen instead of the login
        // panel.
        assertEquals(PortraitCameraActivity::class.java.name, cameraIntent.component!!.className)

        val camera = Robolectric.buildActivity(PortraitCameraActivity::class.java, cameraIntent).setup().get()
        camera.findViewById<View>(R.id.btn_record).performClick()
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        // The output uri's authority is the package name plus .provider, as recordVideo builds it.
        assertEquals("torranix.shortvideo.tiktop.provider", capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        // RESULT_OK makes onActivityResult start the cutter with the recorded file's path.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val cutterIntent = shadowOf(camera).nextStartedActivity
        // Writes 4000 bytes to that path, acting as the capture app.
        File(cutterIntent.getStringExtra("path")!!).writeBytes(ByteArray(4000) { 7 })

        val cutter = Robolectric.buildActivity(VideocutterActivity::class.java, cutterIntent).setup().get()
        val save = cutter.findViewById<Button>(R.id.btSave)
        // The save button reads Upload. After the tap, the cutter finishes once the upload
        // completes.
        assertEquals("Upload", save.text.toString())
        save.performClick()
        waitUntil { cutter.isFinishing }
        val story = server.stories.single { it.email == me }
        // The stored upload, found by the last segment of the story URL, must hold the same 4000
        // bytes.
        assertEquals(4000, File(server.uploadDir, story.url.substringAfterLast("/")).length())

        // A file name containing a space must upload too, which gives this user a second story.
        val clip = File(app.cacheDir, "my clip.mp4").apply { writeBytes(ByteArray(10)) }
        val named = Robolectric.buildActivity(VideocutterActivity::class.java, Intent().putExtra("path", clip.path)).setup().get()
        named.findViewById<Button>(R.id.btSave).performClick()
        waitUntil { server.stories.count { it.email == me } == 2 }

        // emailid is switched to an address that never signed in, so the server refuses the
        // upload. The cutter then shows Upload failed and hides its progress dialog.
        MainActivity.emailid = newEmail()
        val refused = Robolectric.buildActivity(VideocutterActivity::class.java, cutterIntent).setup().get()
        refused.findViewById<Button>(R.id.btSave).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Upload failed" }
        assertFalse(refused.progress.isShowing)

        val other = Robolectric.buildActivity(VideocutterActivity::class.java, cutterIntent).setup().get()
        // Cancel finishes the cutter.
        other.findViewById<View>(R.id.btCancel).performClick()
        assertTrue(other.isFinishing)
    }

    @Test
    fun galleryListsTheDevicesVideosAndOpensTheTappedOne() {
        // Two video rows are seeded. MediaRows ignores the sort argument, so allvideolist keeps
        // the insertion order.
        MediaRows.rows[MediaStore.Video.Media.EXTERNAL_CONTENT_URI] =
            MatrixCursor(arrayOf(MediaStore.Video.Media.DATA)).apply { addRow(arrayOf("/sdcard/a.mp4")); addRow(arrayOf("/sdcard/b.mp4")) }
        val camera = Robolectric.buildActivity(PortraitCameraActivity::class.java).setup().get()
        // allvideolist is already filled by onCreate, before any button is tapped.
        assertEquals(listOf("/sdcard/a.mp4", "/sdcard/b.mp4"), BaseCameraActivity.allvideolist)
        camera.findViewById<View>(R.id.btn_gallery).performClick()
        val gallery = Robolectric.buildActivity(GalleryvideoActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        // Row 1 is the second video, so its path goes to the cutter.
        tapRow(gallery.findViewById(R.id.rv_galleryvideo), 1)
        val cutter = shadowOf(gallery).nextStartedActivity
        assertEquals(VideocutterActivity::class.java.name, cutter.component!!.className)
        assertEquals("/sdcard/b.mp4", cutter.getStringExtra("path"))
    }

    @Test
    fun musicPlaysOneSongAtATimeAndHandsTheChosenOneToTheCamera() {
        // The column names match MediaStore's audio columns. Durations are in milliseconds: 125 s,
        // 9 s and 1 s.
        MediaRows.rows[MediaStore.Audio.Media.EXTERNAL_CONTENT_URI] = MatrixCursor(
            arrayOf("_id", "artist", "title", "_data", "_display_name", "duration")
        ).apply {
            addRow(arrayOf(1, "Ann", "A", "/music/a.mp3", "a.mp3", 125_000L))
            addRow(arrayOf(2, "Bo", "B", "/music/b.mp3", "b.mp3", 9_000L))
            addRow(arrayOf(3, "Cy", "C", "/music/broken.mp3", "broken.mp3", 1_000L))
        }
        // Only the first two songs get media info, so preparing the third one fails.
        // MediaInfo(1000, 0) gives a duration of 1000 ms and no preparation delay.
        for (song in listOf("/music/a.mp3", "/music/b.mp3")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        val camera = Robolectric.buildActivity(PortraitCameraActivity::class.java).setup().get()
        camera.findViewById<View>(R.id.btn_music).performClick()
        val request = shadowOf(camera).nextStartedActivityForResult
        val music = Robolectric.buildActivity(MusicActivity::class.java, request.intent).setup().get()
        val list = music.findViewById<RecyclerView>(R.id.local_music_recycler)

        tapRow(list, 0)
        // A tapped row plays through the shared MusicActivity.mediaPlayer.
        val first = MusicActivity.mediaPlayer!!
        assertTrue(first.isPlaying)
        tapRow(list, 2)
        // Tapping the song that cannot be prepared leaves nothing playing.
        assertFalse(MusicActivity.mediaPlayer!!.isPlaying)
        tapRow(list, 1)
        // Another song still plays after the failed one.
        assertTrue(MusicActivity.mediaPlayer!!.isPlaying)
        // Only the selected row shows its Use button.
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { row(list, it).findViewById<View>(R.id.btn_use).visibility })
        // 9000 ms shows as 0:09.
        assertEquals("0:09", row(list, 1).findViewById<TextView>(R.id.music_duration).text.toString())

        row(list, 1).findViewById<View>(R.id.btn_use).performClick()
        // Use returns code 500 with the song's path and closes the picker. That is the code
        // BaseCameraActivity checks for.
        assertEquals(500, shadowOf(music).resultCode)
        assertEquals("/music/b.mp3", shadowOf(music).resultIntent.getStringExtra("path"))
        assertTrue(music.isFinishing)
        shadowOf(camera).receiveResult(request.intent, 500, shadowOf(music).resultIntent)
        // Back on the camera, the song's display name appears, taken from the result's musicname
        // extra.
        assertEquals("b.mp3", camera.findViewById<TextView>(R.id.tv_music_name).text.toString())
    }
}
