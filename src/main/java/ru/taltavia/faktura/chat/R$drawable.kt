/*
 * Holds one mutable static slot for a zzcd instance, null until assigned.
 */
package ru.taltavia.faktura.chat

import com.google.android.play.core.assetpacks.zzcd

class `R$drawable` {
    companion object {
        @JvmField
        var assetPacks: zzcd? = null
    }
}
