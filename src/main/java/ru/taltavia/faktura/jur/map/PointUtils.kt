package ru.taltavia.faktura.jur.map

import android.os.IBinder
import android.os.IInterface

import com.google.android.gms.internal.measurement.zznf
import com.google.android.gms.measurement.internal.zzdu
import com.google.android.gms.measurement.internal.zzdx
import com.google.android.gms.measurement.internal.zzdy
import com.google.android.play.core.internal.zzan
import com.google.android.play.core.internal.zzs
import com.google.android.play.core.internal.zzu

import ru.taltavia.faktura.jur.platform_services.maps.PointType

class PointUtils : zzdu, zzan {

    override fun zza(): Any {
        val flag: zzdx<Long> = zzdy.zza
        // The value is narrowed to Int before returning.
        return zznf.zza.zza().zzx().toInt()
    }

    /**
     * A null binder gives null rather than a proxy.
     */
    override fun zza(binder: IBinder?): Any? {
        if (binder == null) {
            return null
        }
        val localInterface: IInterface? =
            binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService")
        // Local binder implementation is used directly, remote one is wrapped in a proxy
        return if (localInterface is zzu) localInterface else zzs(binder)
    }

    companion object {
        /**
         * This and BINDER_INSTANCE are separate instances, not one shared object.
         */
        @JvmField
        val INSTANCE = PointUtils()

        @JvmField
        val BINDER_INSTANCE = PointUtils()

        @JvmStatic
        fun getAll(): ArrayList<PointType> =
            if ("examplebank" == "samplefinance") {
                PointType.POST
            } else {
                PointType.BASE
            }
    }
}
