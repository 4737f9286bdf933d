/*
 * Hosts ProfilevideoFragment under a black status bar and stores the starting video index from the
 * intent in a companion field that the fragment reads when its view is created.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import dagger.hilt.android.AndroidEntryPoint

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.ui.home.fragment.ProfilevideoFragment

@AndroidEntryPoint(AppCompatActivity::class)
class ProfilevideoActivity : Hilt_ProfilevideoActivity() {

    companion object {
        /**
         * There is one value shared by all instances, so opening the screen again overwrites it.
         */
        var pos: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profilevideo)
        changeStatusBarColor(R.color.colorBlack)
        // A missing extra defaults to 0, the first video. The index is set before the fragment is
        // added so the fragment reads the new value.
        pos = intent.getIntExtra("pos", 0)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.rl_profilevideo_main, ProfilevideoFragment()).commit()
    }
}
