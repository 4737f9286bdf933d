/*
 * The states an async load reports: still loading, or done with data.
 */
package torranix.shortvideo.tiktop.model

sealed class ResultData<T> {
    class Loading<T> : ResultData<T>()
    class Success<T>(val data: T) : ResultData<T>()
}
