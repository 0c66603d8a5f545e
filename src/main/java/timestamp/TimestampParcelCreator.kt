/*
 * Rebuilds a Timestamp from a Parcel by reading the seconds long and then the nanoseconds int, the
 * order writeToParcel uses; out-of-range values throw from the constructor.
 */
package timestamp

import android.os.Parcel
import android.os.Parcelable

class TimestampParcelCreator : Parcelable.Creator<Timestamp> {
    override fun createFromParcel(parcel: Parcel): Timestamp {
        val seconds = parcel.readLong()
        val nanoseconds = parcel.readInt()
        return Timestamp(nanoseconds, seconds)
    }

    override fun newArray(size: Int) = arrayOfNulls<Timestamp>(size)
}
