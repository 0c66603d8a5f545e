/*
 * Rebuilds an IntentSenderRequest from a parcel as a required parcelable, an optional one and two
 * ints. A null first value fails at the !! check.
 */
package activityresult

import android.os.Parcel
import android.os.Parcelable

class RequestCreator(@JvmField val kind: Int) : Parcelable.Creator<IntentSenderRequest> {
    // Same field order as IntentSenderRequest.writeToParcel; the older readParcelable keeps minSdk 21.
    @Suppress("DEPRECATION")
    override fun createFromParcel(parcel: Parcel) = IntentSenderRequest(
        parcel.readParcelable(javaClass.classLoader)!!, parcel.readParcelable(javaClass.classLoader),
        parcel.readInt(), parcel.readInt()
    )

    override fun newArray(size: Int) = arrayOfNulls<IntentSenderRequest>(size)
}
