/*
 * Gives the UI the story list as LiveData. Each call builds a new flow that first emits Loading
 * and then emits Success with the repository's stories. asLiveData runs the flow on
 * Dispatchers.IO, so the repository call stays off the main thread. The flow starts when the
 * LiveData gets an active observer.
 */
package torranix.shortvideo.tiktop.ui.main.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import dagger.hilt.android.lifecycle.HiltViewModel
import torranix.shortvideo.tiktop.model.ResultData
import torranix.shortvideo.tiktop.model.StoriesDataModel
import torranix.shortvideo.tiktop.repository.DataRepository
import java.util.ArrayList
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow

@HiltViewModel
class MainViewModel @Inject constructor(private val dataRepository: DataRepository) : ViewModel() {
    fun getDataList(): LiveData<ResultData<ArrayList<StoriesDataModel>>> {
        return flow {
            emit(ResultData.Loading())
            emit(
                ResultData.Success(
                    dataRepository.getStoriesData()
                )
            )
        }.asLiveData(context = Dispatchers.IO)
    }
}
