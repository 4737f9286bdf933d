/*
 * Returns the stories list that the injected Mock produces; no other data source is consulted.
 */
package torranix.shortvideo.tiktop.repository

import torranix.shortvideo.tiktop.mock.Mock
import torranix.shortvideo.tiktop.model.StoriesDataModel
import javax.inject.Inject

class DataRepository @Inject constructor(private val mock: Mock) {

    fun getStoriesData(): ArrayList<StoriesDataModel> = mock.loadMockData()
}
