/*
 * Downloads the file at url on a coroutine in the view model's scope and writes its body to a
 * caller-chosen Uri. It then reports the result, or any caught exception, through
 * downloadFileData. Callers must set url and fileName before calling downloadFile.
 */
package ru.taltavia.faktura.jur.viewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.DownloadFileData
import ru.taltavia.faktura.jur.utils.FileUtils

class DownloadFileViewModel : ViewModel() {
    val downloadFileData = SingleShotEventBus<DataResult<DownloadFileData>>()

    var url: String? = null
    var fileName: String? = null

    fun downloadFile(uri: Uri) {
        viewModelScope.launch {
            try {
                // If either value is missing, nothing is posted, so the caller never gets a
                // result.
                if (url == null || fileName == null) return@launch
                // A null response body also ends the call without posting anything.
                ApiService.api.downloadFile(url!!).body()?.let { body ->
                    FileUtils.saveStreamToUri(body.source().inputStream(), uri)
                    downloadFileData.post(DataResult.Success(DownloadFileData(uri, url!!, fileName!!)))
                }
            } catch (e: Exception) {
                downloadFileData.post(DataResult.Error(e))
            }
        }
    }
}
