/*
 * A Discover screen whose layout is fragment_discover and whose DiscoverViewModel is obtained once
 * its view exists. It can also load one AdMob unified native ad, with video set to start muted,
 * and place it in a FrameLayout the caller supplies. When the ad arrives, the loaded callback
 * inflates ad_creation_small, passes the ad to populateUnifiedNativeAdView, and replaces the
 * frame's contents with the filled view. populateUnifiedNativeAdView registers each asset view,
 * fills it or hides it depending on whether the ad has that asset, and only then attaches the ad.
 * The nativeAd field is the only state shared across calls and holds the most recent ad.
 */
package torranix.shortvideo.tiktop.ui.discover.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import torranix.shortvideo.tiktop.R
import torranix.shortvideo.tiktop.base.BaseFragment
import torranix.shortvideo.tiktop.ui.discover.viewmodel.DiscoverViewModel

class DiscoverFragment constructor() : BaseFragment(R.layout.fragment_discover) {
    /**
     * Set only inside the load callback, so reading it before any ad has loaded throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nativeAd: UnifiedNativeAd
    private lateinit var viewModel: DiscoverViewModel
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The provider is scoped to this fragment, so the same DiscoverViewModel instance is
        // returned across configuration changes while the fragment lives.
        viewModel = ViewModelProvider(this).get(DiscoverViewModel::class.java)
    }

    /**
     * Starts an asynchronous load and returns at once; frameLayout changes only later, when the
     * loaded listener runs.
     */
    private fun native_ad(frameLayout: FrameLayout) {
        val builder: AdLoader.Builder =
                AdLoader.Builder(requireContext(), requireContext().resources.getString(R.string.admob_nativ))
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
                nativeAd = unifiedNativeAd
                var adView: RelativeLayout = LayoutInflater.from(
                        requireContext()
                ).inflate(R.layout.ad_creation_small, null) as RelativeLayout
                var unifiedNativeAdView: UnifiedNativeAdView = adView.findViewById(R.id.unified)
                val card: CardView = adView.findViewById(R.id.card)
                // Binding happens before the view is attached, so the ad is fully populated when
                // it first becomes visible.
                populateUnifiedNativeAdView(unifiedNativeAd, unifiedNativeAdView, card)
                // Clearing first means a repeated load replaces the earlier ad instead of stacking
                // a second view beside it.
                frameLayout.removeAllViews()
                frameLayout.addView(adView)
            }
        })
        val videoOptions: VideoOptions =
                VideoOptions.Builder().setStartMuted(true).build()
        val adOptions: NativeAdOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
        // These options make any video asset in the loaded ad start muted.
        builder.withNativeAdOptions(adOptions)

        val adLoader: AdLoader =
                builder.withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {}
                }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Registers the asset views inside unifiedNativeAdView, fills each from unifiedNativeAd and
     * attaches the ad; every asset id must exist in the inflated layout, since the later
     * visibility calls dereference the found views.
     */
    fun populateUnifiedNativeAdView(
            unifiedNativeAd: UnifiedNativeAd,
            unifiedNativeAdView: UnifiedNativeAdView,
            cardView: CardView
    ) {
        unifiedNativeAdView.bodyView = unifiedNativeAdView.findViewById(R.id.ad_body)
        unifiedNativeAdView.callToActionView = unifiedNativeAdView.findViewById(
                R.id.ad_call_to_action
        )
        unifiedNativeAdView.iconView = unifiedNativeAdView.findViewById(R.id.ad_app_icon)
        unifiedNativeAdView.priceView = unifiedNativeAdView.findViewById(R.id.ad_price)
        unifiedNativeAdView.starRatingView = unifiedNativeAdView.findViewById(R.id.ad_stars)
        unifiedNativeAdView.storeView = unifiedNativeAdView.findViewById(R.id.ad_store)
        unifiedNativeAdView.advertiserView = unifiedNativeAdView.findViewById<TextView>(
                R.id.ad_advertiser
        )
        // A missing call to action, star rating or advertiser becomes INVISIBLE and keeps its
        // space, while a missing icon, price or store becomes GONE and collapses.
        if (unifiedNativeAd.callToAction == null) {
            unifiedNativeAdView.callToActionView.visibility = View.INVISIBLE
        } else {
            unifiedNativeAdView.callToActionView.visibility = View.VISIBLE
            (unifiedNativeAdView.callToActionView as Button).text = unifiedNativeAd.callToAction
        }
        if (unifiedNativeAd.icon == null) {
            unifiedNativeAdView.iconView.visibility = View.GONE
        } else {
            (unifiedNativeAdView.iconView as ImageView).setImageDrawable(
                    unifiedNativeAd.icon.drawable
            )
            unifiedNativeAdView.iconView.visibility = View.VISIBLE
        }
        if (unifiedNativeAd.price == null) {
            unifiedNativeAdView.priceView.visibility = View.GONE
        } else {
            unifiedNativeAdView.priceView.visibility = View.VISIBLE
            (unifiedNativeAdView.priceView as TextView).text = unifiedNativeAd.price
        }
        if (unifiedNativeAd.store == null) {
            unifiedNativeAdView.storeView.visibility = View.GONE
        } else {
            unifiedNativeAdView.storeView.visibility = View.VISIBLE
            (unifiedNativeAdView.storeView as TextView).text = unifiedNativeAd.store
        }
        if (unifiedNativeAd.starRating == null) {
            unifiedNativeAdView.starRatingView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.starRatingView as RatingBar).rating =
                    unifiedNativeAd.starRating!!.toFloat()
            unifiedNativeAdView.starRatingView.visibility = View.VISIBLE
        }
        if (unifiedNativeAd.advertiser == null) {
            unifiedNativeAdView.advertiserView.visibility = View.INVISIBLE
        } else {
            (unifiedNativeAdView.advertiserView as TextView).text = unifiedNativeAd.advertiser
            unifiedNativeAdView.advertiserView.visibility = View.VISIBLE
        }
        // Called after every asset view is registered and filled, so the ad is attached to the
        // final set of views.
        unifiedNativeAdView.setNativeAd(unifiedNativeAd)
        val vc: VideoController = unifiedNativeAd.videoController
        // The callbacks are attached only when the ad actually carries video.
        if (vc.hasVideoContent()) {
            vc.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    super.onVideoEnd()
                }
            }
        }
    }
}
