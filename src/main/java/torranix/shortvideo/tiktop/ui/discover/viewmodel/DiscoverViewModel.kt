/*
 * Declares a view model that holds no state and defines no members.
 */
package torranix.shortvideo.tiktop.ui.discover.viewmodel

import androidx.lifecycle.ViewModel

class DiscoverViewModel : ViewModel()
{

}
