/*
 * Shows the shared video list held in SplashActivity as swipeable story pages and queues a
 * background job that pre-caches every video URL. onViewCreated sets the pager adapter, starts
 * pre-caching, and then jumps to the index stored in ProfilevideoActivity.pos. That activity must
 * therefore set pos before this fragment's view is created, or the pager opens at a stale index.
 */
package torranix.shortvideo.tiktop.ui.home.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import dagger.hilt.android.AndroidEntryPoint

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.home.adapter.ProfilevideoPagerAdapter
import torranix.shortvideo.tiktop.ui.main.activity.ProfilevideoActivity
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity
import torranix.shortvideo.tiktop.utils.Constants
import torranix.shortvideo.tiktop.work.PreCachingService

@AndroidEntryPoint(Fragment::class)
class ProfilevideoFragment : Hilt_ProfilevideoFragment(R.layout.fragment_home) {


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = ProfilevideoPagerAdapter(this, SplashActivity.videolist)
        requireView().findViewById<ViewPager2>(R.id.view_pager_stories).adapter = adapter
        startPreCaching(SplashActivity.videolist)
        // This runs after the adapter is attached so the pager has pages to move to. Passing false
        // jumps straight to the page without a scroll animation.
        requireView().findViewById<ViewPager2>(R.id.view_pager_stories).setCurrentItem(ProfilevideoActivity.pos, false)
    }
}

/**
 * Collects each entry's storyUrl in list order and hands the array to PreCachingService as a
 * one-time WorkManager job under Constants.KEY_STORIES_LIST_DATA. An empty list still enqueues a
 * job, with an empty array. requireContext throws if the fragment is not attached.
 */
fun Fragment.startPreCaching(dataList: ArrayList<StoriesDataModel>) {
    val storyDataToBeCached = mutableListOf<String>()
    dataList.forEach {
        storyDataToBeCached.add(it.storyUrl)
    }

    val storyData =
        Data.Builder()
            .putStringArray(
                Constants.KEY_STORIES_LIST_DATA, storyDataToBeCached.toTypedArray()
            ).build()

    WorkManager.getInstance(requireContext())
        .enqueue(
            OneTimeWorkRequest.Builder(PreCachingService::class.java)
                .setInputData(storyData).build()
        )
}
