/*
 * Companion exposes two separate PointUtils instances and getAll as Java static members.
 */
package ru.taltavia.faktura.jur.map

import ru.taltavia.faktura.jur.platform_services.maps.PointType

class PointUtils {

    companion object {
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
