/*
 * Creates parcelables chosen by kind. Only kind 29 is handled, and any other kind fails with
 * IllegalStateException from error().
 */
package parcel

import activityresult.ActivityResult
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

class ParcelCreator(@JvmField val kind: Int) : Parcelable.Creator<Any> {
    // Kind 29 reads an ActivityResult: result code, the 0/1 flag, then the Intent when the flag is 1.
    override fun createFromParcel(parcel: Parcel): Any =
        when (kind) {
            // The code is read first and held by let, because the ActivityResult constructor takes
            // the Intent before the code.
            29 -> parcel.readInt().let { code ->
                ActivityResult(if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel), code)
            }
            else -> error("kind $kind")
        }

    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int) =
        when (kind) {
            29 -> arrayOfNulls<ActivityResult>(size)
            else -> error("kind $kind")
        } as Array<Any?>
}
