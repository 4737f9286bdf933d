/*
 * An open Fragment base that hands its layout id to Fragment's constructor.
 */
package torranix.shortvideo.tiktop.base

import androidx.fragment.app.Fragment

open class BaseFragment(layoutId: Int) : Fragment(layoutId)
