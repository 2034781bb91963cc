/*
 * Downloads the PDF of one payment, saves it in the app cache and exposes it as a content URI for
 * sharing. shareFile fetches and checks the response, and createUri picks the target file and
 * remembers its path. deleteFile later removes that file by the remembered path, so it does
 * nothing before a share or after a previous delete. Results go to _shareData and the spinner
 * state to isProgressVisible.
 */
package ru.taltavia.faktura.jur.viewmodel

import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.FileUtils

class SharePaymentViewModel(private val id: Long, private val number: String) : ViewModel() {
    val _shareData = MutableLiveData<DataResult<Uri>>()

    private val _isProgressVisible = MutableLiveData<Boolean>()
    val isProgressVisible: LiveData<Boolean>
        get() = _isProgressVisible
    private var filePath: String? = null

    private fun createUri(): Uri {
        val file = File(FakturaApp.getContext().cacheDir, ".")
        // The name is a string resource formatted with number, so two shares of the same payment
        // reuse one file.
        val file1 = File(file, FakturaApp.getContext().getString(R.string.payment_pdf_name, number))
        filePath=file1.absolutePath
        // getUriForFile needs this authority to match a FileProvider declared by the app.
        val contentUri = FileProvider.getUriForFile(FakturaApp.getContext(), "ru.taltavia.faktura.jur.rostfinance.fileprovider", file1)
        return contentUri
    }

    fun deleteFile(){
        filePath?.let { path ->
            val file=File(path)
            // On API 26 and up, Files.delete reports failure as an IOException, which is recorded.
            // Below that, File.delete's boolean result is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try{
                    Files.delete(file.toPath())
                }catch (e: IOException){
                    Analytics.recordException(e)
                }

            }else {
                file.delete()
            }
            filePath=null
        }
    }

    fun shareFile() {
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                val response = ApiService.api.getPdf(id, ApiService.randomReqId())
                val body = response.body()
                val headers = response.raw().headers
                if (body != null) {
                    // The header must equal application/pdf exactly. For example,
                    // "application/pdf; charset=binary" takes the else branch, and the body is
                    // read as text.
                    if(headers["Content-Type"]!=null && headers["Content-Type"]!!.equals("application/pdf")){
                        val file = createUri()
                        FileUtils.saveStreamToUri(body.source().inputStream(), file)
                        _shareData.postValue(DataResult.Success(file))
                    }else {
                        ErrorHandler.processErrors(body.string())
                    }

                } else {
                    response.errorBody()?.let { error ->
                        ErrorHandler.processErrors(error.string())
                    }
                }
                // _shareData is set only on the PDF path or when an exception reaches the catch;
                // the other branches leave it unchanged.
                _isProgressVisible.postValue(false)
            } catch (e: Exception) {
                _shareData.postValue(DataResult.Error(e))
                _isProgressVisible.postValue(false)
            }
        }
    }

    class ViewModelFactory(private val id: Long, private val number: String) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(SharePaymentViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SharePaymentViewModel(id, number) as T
            }
            throw IllegalArgumentException("$modelClass is not registered ViewModel")
        }
    }
}
