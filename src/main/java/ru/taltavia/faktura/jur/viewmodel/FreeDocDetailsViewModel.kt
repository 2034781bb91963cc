/*
 * Loads a free document's full details as soon as the view model is created and keeps them in the
 * saved-state handle. On request, it looks up a file's download address. The address is written
 * onto both the passed FileInfo and the matching file inside the document, then published once
 * through fileInfo. The Factory supplies the api, the document and the handle. Failures from
 * either request go to requestError, and isProgressVisible brackets each address lookup.
 */
package ru.taltavia.faktura.jur.viewmodel

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import kotlinx.android.parcel.Parcelize
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.FreeDoc
import ru.taltavia.faktura.jur.model.FreeDocInfo

class FreeDocDetailsViewModel(
        private val api: ApiService,
        private val freeDoc: FreeDoc,
        handle: SavedStateHandle,
        private val bankId: Long = BanksHelper.getCurrentBankId(),
        private val clientId: Long = BanksHelper.getCurrentOrgId()
) : ViewModel() {

    /**
     * The factory passes the SavedStateHandle from the registry, so the document stored under
     * "freeDocument" is restored along with the saved state.
     */
    class Factory(
            private val api: ApiService,
            private val freeDoc: FreeDoc,
            owner: SavedStateRegistryOwner,
            defaultArgs: Bundle? = null
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        /**
         * The cast is unchecked because this factory returns a FreeDocDetailsViewModel whatever
         * modelClass asks for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
        ): T = FreeDocDetailsViewModel(api, freeDoc, handle) as T
    }

    /**
     * This is backed by the handle's entry, so posting here also updates the saved state.
     * freeDocument is the same mutable object, not a read-only view.
     */
    val _freeDocument: MutableLiveData<FreeDocInfo> = handle.getLiveData("freeDocument")
    val freeDocument: MutableLiveData<FreeDocInfo> = _freeDocument

    private val _fileInfo: MutableLiveData<FileInfo> = MutableLiveData()
    val fileInfo: MediatorLiveData<FileInfo> = MediatorLiveData()

    private val _isProgressVisible: MutableLiveData<Boolean> = MutableLiveData()
    val isProgressVisible: LiveData<Boolean> = _isProgressVisible

    var pendingFile: FileInfo? = null

    /** Why the document or a file's address could not be had; the screen clears it once shown. */
    val requestError: MutableLiveData<Exception?> = MutableLiveData()

    init {
        load()
        // Emit the file once, then clear it so it is not delivered again
        fileInfo.addSource(_fileInfo) {
            fileInfo.value = it
            fileInfo.value = null
        }
    }

    private fun load() {
        viewModelScope.launch {
            try {
                val freeDocument = api.getFreeDocumentFull(bankId, clientId, freeDoc.id, ApiService.randomReqId())
                // The states are reordered before posting, so observers never see them in the
                // order the api returned.
                freeDocument.reverseStatesOrder()
                _freeDocument.postValue(freeDocument)
            } catch (e: Exception) {
                requestError.postValue(e)
            }
        }
    }

    /**
     * Both the caller's FileInfo and the document's copy of that file are changed in place.
     */
    fun requestFileUrl(file: FileInfo) {
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                val info = api.getAttachmentUrl(file.fileId, freeDoc.id, file.fileName, ApiService.randomReqId())
                file.url = info.url
                // The file is matched by fileId, so a FileInfo built elsewhere still updates the
                // document. If there is no match, or the document has not loaded yet, nothing
                // changes there.
                _freeDocument.value?.files?.find { it.fileId == file.fileId }?.url = info.url
                // The same object is re-posted because changing its fields does not notify
                // observers. Re-posting makes freeDocument observers see the new url.
                _freeDocument.postValue(_freeDocument.value)
                // This reaches fileInfo through the mediator source in init, which delivers the
                // file once and then resets to null.
                _fileInfo.postValue(info)
                _isProgressVisible.postValue(false)
                // Set only after a successful lookup; on failure the progress is hidden and the
                // failure is posted instead of a file event.
                pendingFile = file
            } catch (e: Exception) {
                _isProgressVisible.postValue(false)
                requestError.postValue(e)
            }
        }
    }

    @Parcelize
    data class FileInfo(
            val fileId: Long,
            val fileName: String,
            var url: String?,
            var uri: Uri?
    ) : Parcelable
}
