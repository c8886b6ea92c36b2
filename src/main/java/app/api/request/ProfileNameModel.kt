/*
 * Parcelable pair of a token id and an optional name, written and read back in the same two-field
 * order, with CREATOR rebuilding it from a Parcel.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable

data class ProfileNameModel(
    var tokenId: String = "",
    var name: String? = null,
): Parcelable
{

    // tokenId is never null when written, so !! holds; name may come back null.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()
    ) {

    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenId)
        parcel.writeString(name)
    }
    companion object CREATOR : Parcelable.Creator<ProfileNameModel> {
        override fun createFromParcel(parcel: Parcel): ProfileNameModel {
            return ProfileNameModel(parcel)
        }

        override fun newArray(size: Int): Array<ProfileNameModel?> {
            return arrayOfNulls(size)
        }
    }
}
