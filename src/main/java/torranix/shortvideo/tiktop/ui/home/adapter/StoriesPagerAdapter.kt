/*
 * Feeds a ViewPager2 one StoryViewFragment page per entry of the given story list. The page count
 * equals the list size, and each page is built from the entry at that position.
 */
package torranix.shortvideo.tiktop.ui.home.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.ui.story.StoryViewFragment

class StoriesPagerAdapter(fragment: Fragment, val dataList: List<StoriesDataModel> = ArrayList()) :
    FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun createFragment(position: Int): Fragment {
        return StoryViewFragment.newInstance(dataList[position])
    }
}
