/*
 * Parcelable wrapper around two lists of check reports, written to and read from a Parcel by hand.
 * Each list goes out as its size followed by its items, and the creator rebuilds both lists in
 * that same order.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcel
import android.os.Parcelable

data class SummaryReport(
    private val reports: List<InnCheckReport>,
    val report: List<InnCheckReport>
) : Parcelable {

    /**
     * The order of the two lists must match createFromParcel, or the lists come back swapped or
     * mis-sized.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(reports.size)
        for (item in reports) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeInt(report.size)
        for (item in report) {
            parcel.writeParcelable(item, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SummaryReport> {
        override fun createFromParcel(parcel: Parcel): SummaryReport {
            // The count is read first, and List then calls readParcelable exactly that many times,
            // so an empty list reads only its zero size.
            val reports = List(parcel.readInt()) {
                parcel.readParcelable<InnCheckReport>(SummaryReport::class.java.classLoader) as InnCheckReport
            }

            val report = List(parcel.readInt()) {
                parcel.readParcelable<InnCheckReport>(SummaryReport::class.java.classLoader) as InnCheckReport
            }

            return SummaryReport(reports, report)
        }

        override fun newArray(size: Int): Array<SummaryReport?> {
            return arrayOfNulls(size)
        }
    }
}
