/*
 * Carries one sticker pack, together with the requesting profile's token, region and language, as
 * an Android Parcelable so it can be passed between components. createPackModel fills an empty
 * instance from a ProfileModel and a PackApi. writeToParcel flattens the ten fields in declaration
 * order, and CREATOR rebuilds them in that same order.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable
import app.api.model.PackApi

data class PackModel(
    var uid: String,
    var tokenId: String,
    var name: String,
    var coverFileURL: String,
    var region: String,
    var lang: String,
    var userStatus: String,
    var userName: String? = null,
    var description: String? = null,
    var color: String? = null
): Parcelable {

    /**
     * Sets the seven required strings to empty strings and leaves the three optional fields null;
     * createPackModel starts from this and overwrites every field.
     */
    constructor() : this("", "", "", "", "", "", "")

    /**
     * The write order must match the argument order in createFromParcel; reordering either side
     * shifts each value into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(tokenId)
        parcel.writeString(name)
        parcel.writeString(coverFileURL)
        parcel.writeString(region)
        parcel.writeString(lang)
        parcel.writeString(userStatus)
        parcel.writeString(userName)
        parcel.writeString(description)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun createPackModel(profile: ProfileModel, pack: PackApi): PackModel {
            return PackModel().apply {
                tokenId = profile.tokenId
                region = profile.region ?: ""
                lang = profile.lang ?: ""
                uid = pack.packId
                name = pack.name ?: ""
                coverFileURL = pack.coverFileURL
                userStatus = pack.userStatus
                userName = pack.userName
                color = pack.color
                description = pack.description
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PackModel> = object : Parcelable.Creator<PackModel> {
            override fun createFromParcel(parcel: Parcel): PackModel {
                // The first seven reads are asserted non-null with !!, so a parcel holding null in
                // those slots throws NullPointerException; userName, description and color may
                // stay null.
                return PackModel(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<PackModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
