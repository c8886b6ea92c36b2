package app.editor.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.image.DeeplabSegmenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class EditorViewModel : ViewModel() {

    /**
     * A null value means there is no segmented result to show.
     */
    private val _resultingBitmap = MutableLiveData<Bitmap?>()

    private val viewModelJob = SupervisorJob()
    private val viewModelScope = CoroutineScope(viewModelJob)

    fun onApplyModel(bitmap: Bitmap, deeplabMobile: DeeplabSegmenter) {

        val executorService = Executors.newSingleThreadExecutor()

        // Segmentation runs on its own single-thread executor so the model call stays off the main
        // thread. The executor is shut down once the run ends, so its thread does not stay.
        viewModelScope.launch(executorService.asCoroutineDispatcher()) {

            val outputBitmap = deeplabMobile.segment(bitmap)

            // postValue is required here because this block runs on the executor thread, not the
            // main thread.
            _resultingBitmap.postValue(outputBitmap)
        }.invokeOnCompletion { executorService.shutdown() }
    }

    val resultingBitmap: LiveData<Bitmap?>
        get() = _resultingBitmap

    fun resetResult() {
        _resultingBitmap.postValue(null)
    }
}
