/*
 * Empty subclass of the AndroidX FileProvider, so the app has its own provider class.
 */
package ru.taltavia.faktura.jur.datamanager

import androidx.core.content.FileProvider

class ShareFileProvider : FileProvider()
