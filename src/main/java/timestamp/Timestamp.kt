/*
 * Represents a point in time as whole seconds from the Unix epoch plus a non-negative nanosecond
 * part. The range is checked on every construction, and ordering, equality, hashing and parceling
 * all use those two values.
 */
package timestamp

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

class Timestamp(
    val nanoseconds: Int,
    val seconds: Long
) : Parcelable, Comparable<Timestamp> {
    constructor(date: Date) : this(nanosecondsOf(date), secondsOf(date))

    init {
        ExecutorProvider.validateRange(nanoseconds, seconds)
    }

    companion object {
        // A negative millisecond remainder borrows one second so that nanoseconds stay non-negative.
        @Suppress("NOTHING_TO_INLINE")
        private inline fun secondsOf(date: Date) = date.time / 1000 +
                (if ((date.time % 1000 * 1000000).toInt() < 0) -1 else 0)

        /**
         * For date.time -1500, -1500 % 1000 gives -500, and times 1,000,000 that is -500,000,000.
         * So nanoseconds becomes 500,000,000 and secondsOf yields -1 - 1 = -2, that is -2 s + 0.5
         * s = -1.5 s.
         */
        @Suppress("NOTHING_TO_INLINE")
        private inline fun nanosecondsOf(date: Date) = (date.time % 1000 * 1000000).toInt().let {
            when {
                it < 0 -> it + 1000000000
                else -> it
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Timestamp> = TimestampParcelCreator()
    }

    override fun compareTo(other: Timestamp) =
        compareValuesBy(this, other, Timestamp::seconds, Timestamp::nanoseconds)

    override fun equals(other: Any?) =
        when {
            other === this -> true
            else -> other is Timestamp && compareTo(other) == 0
        }

    override fun hashCode() = (seconds.toInt() * 1369 + (seconds shr 32).toInt()) * 37 + nanoseconds

    override fun toString() = "Timestamp(seconds=$seconds, nanoseconds=$nanoseconds)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(seconds)
        dest.writeInt(nanoseconds)
    }
}
