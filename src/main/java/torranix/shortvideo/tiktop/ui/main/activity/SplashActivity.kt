/*
 * Start screen that waits for MainViewModel's story list, then opens MainActivity and finishes. A
 * progress bar shows while the result is Loading. On Success, the stories go into the companion's
 * storiesDataModelList, which other screens read directly instead of receiving the stories through
 * intents.
 */
package torranix.shortvideo.tiktop.ui.main.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import dagger.hilt.android.AndroidEntryPoint

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.model.ResultData
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.main.viewmodel.MainViewModel

@AndroidEntryPoint(AppCompatActivity::class)
class SplashActivity : Hilt_SplashActivity() {

    private val viewModel: MainViewModel by viewModels()

    companion object {
        // Not filled here. The profile pager pages through this list, and the profile tests fill
        // it.
        var videolist = ArrayList<StoriesDataModel>()
        var storiesDataModelList = ArrayList<StoriesDataModel>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar!!.hide()
        changeStatusBarColor(R.color.colorBlack)
        viewModel.getDataList().observe(this) { result ->
            when (result) {
                is ResultData.Loading -> findViewById<ProgressBar>(R.id.progress_splash).visibility = View.VISIBLE
                is ResultData.Success -> {
                    // Filled only when empty, so a repeated Success or a second splash does not
                    // duplicate the stories. The start test checks that the size stays 3.
                    if (storiesDataModelList.isEmpty()) {
                        storiesDataModelList.addAll(result.data)
                    }
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing removes the splash, so back from MainActivity does not return
                    // here.
                    finish()
                }
            }
        }
    }
}
