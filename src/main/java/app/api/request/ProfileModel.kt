/*
 * Lets a user's profile travel in an Android Parcel and be rebuilt from it. writeToParcel and the
 * Parcel constructor must handle the fields in one shared order, and the platform rebuilds
 * instances through the CREATOR companion.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable

data class ProfileModel
(
    var authId: String = "",
    var tokenId: String = "",
    var version: String = "",
    var loginCount: Long = 0,
    var name: String? = null,
    var profileImage: String? = null,
    var subscription: String? = null,
    var pushId: String? = null,
    var region: String? = null,
    var lang: String? = null,
    var email: String? = null,
) : Parcelable {

    // Reads in the order writeToParcel writes; the first three use !! since their non-null
    // properties are always written as real strings.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {

    }
    override fun describeContents(): Int {
        return 0
    }

    // Adding or reordering a field here needs the same change in the Parcel constructor, or later
    // reads shift onto wrong values.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authId)
        parcel.writeString(tokenId)
        parcel.writeString(version)
        parcel.writeLong(loginCount)
        parcel.writeString(name)
        parcel.writeString(profileImage)
        parcel.writeString(subscription)
        parcel.writeString(pushId)
        parcel.writeString(region)
        parcel.writeString(lang)
        parcel.writeString(email)
    }
    companion object CREATOR : Parcelable.Creator<ProfileModel> {
        override fun createFromParcel(parcel: Parcel): ProfileModel {
            return ProfileModel(parcel)
        }

        override fun newArray(size: Int): Array<ProfileModel?> {
            return arrayOfNulls(size)
        }
    }

}
