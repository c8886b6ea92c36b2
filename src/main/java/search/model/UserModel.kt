/*
 * Carries a user record through an Android Parcel, writing and reading its three strings in one
 * fixed order.
 */
package search.model

import android.os.Parcel
import android.os.Parcelable

data class UserModel(var authId: String = "", var name: String = "", var profileImage: String? = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authId)
        parcel.writeString(name)
        parcel.writeString(profileImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserModel> {
        override fun createFromParcel(parcel: Parcel): UserModel {
            // Reads in write order; a null id or name throws here, while a null profile image
            // stays null.
            return UserModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString())
        }

        override fun newArray(size: Int): Array<UserModel?> {
            return arrayOfNulls(size)
        }
    }
}
