/*
 * Groups a Uri with an optional url string and an optional file name.
 */
package ru.taltavia.faktura.jur.model

import android.net.Uri

data class DownloadFileData(
    val uri: Uri,
    val url: String?,
    val fileName: String?
)
