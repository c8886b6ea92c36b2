/*
 * Holds a user's packs together with a user name and profile image, and moves them through a
 * Parcel. writeToParcel writes the pack count, then each pack, then the two strings, and
 * createFromParcel reads them back in exactly that order.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable
import app.api.model.PackApi

data class UserPacksModel(
    var packs : List<PackApi> = emptyList(),
    var userName : String? = null,
    var profileImage : String? = null) : Parcelable {

    class UserPacksModelCreator : Parcelable.Creator<UserPacksModel> {
        /**
         * Reads the count first and then parses that many PackApi entries. This must mirror
         * writeToParcel field for field, or the strings that follow would be read from the wrong
         * offsets.
         */
        override fun createFromParcel(source: Parcel) = UserPacksModel(
            ArrayList<PackApi>().apply { repeat(source.readInt()) { add(PackApi.CREATOR.createFromParcel(source)) } },
            source.readString(),
            source.readString()
        )

        override fun newArray(size: Int): Array<UserPacksModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(packs.size)
        packs.forEach {
            it.writeToParcel(dest,0)
        }
        dest.writeString(userName)
        dest.writeString(profileImage)
    }

    companion object {
        @JvmField
        val CREATOR = UserPacksModelCreator()
    }
}
