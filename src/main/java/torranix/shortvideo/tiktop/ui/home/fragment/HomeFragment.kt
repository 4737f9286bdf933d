/*
 * Fills the home pager with the stories that SplashActivity kept in its companion list. It also
 * passes that same list to startPreCaching. Because both read one shared list, the pager and the
 * caching work see the same stories in the same order.
 */
package torranix.shortvideo.tiktop.ui.home.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.ui.home.adapter.StoriesPagerAdapter
import torranix.shortvideo.tiktop.ui.main.activity.SplashActivity

class HomeFragment : Fragment(R.layout.fragment_home) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ViewPager2>(R.id.view_pager_stories).adapter =
            StoriesPagerAdapter(this, SplashActivity.storiesDataModelList)
        startPreCaching(SplashActivity.storiesDataModelList)
    }
}
