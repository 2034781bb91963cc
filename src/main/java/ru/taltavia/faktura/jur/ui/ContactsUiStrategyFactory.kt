/*
 * Implements zzdu<Long?>. zza reads its Long from zznf.zza.zza().zzo() and returns it.
 */
package ru.taltavia.faktura.jur.ui

import com.google.android.gms.internal.measurement.zznf
import com.google.android.gms.measurement.internal.zzdu
import com.google.android.gms.measurement.internal.zzdx
import com.google.android.gms.measurement.internal.zzdy

object ContactsUiStrategyFactory : zzdu<Long?> {

    override fun zza(): Long? {
        val flag: zzdx<Long> = zzdy.zza
        return zznf.zza.zza().zzo()
    }
}
