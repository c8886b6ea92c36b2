/*
 * Bundles a profile's token, region, language and display name with a list of packs into one
 * Parcelable. createPacksModel builds it from a ProfileModel. writeToParcel and CREATOR must walk
 * the same sequence: three strings, a pack count, each pack, then userName.
 */
package app.api.request

import android.os.Parcel
import android.os.Parcelable
import app.api.model.PackApi

data class PacksModel(
    var tokenId: String,
    var region: String,
    var lang: String,
    var packs: List<PackApi>,
    var userName: String? = null
): Parcelable {

    constructor() : this("", "", "", emptyList())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tokenId)
        parcel.writeString(region)
        parcel.writeString(lang)
        // The count is written before the packs so createFromParcel knows how many PackApi records
        // to read; an empty list writes 0 and no pack data.
        parcel.writeInt(packs.size)
        packs.forEach { pack ->
            pack.writeToParcel(parcel, 0)
        }
        parcel.writeString(userName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PacksModel> = object : Parcelable.Creator<PacksModel> {
            override fun createFromParcel(parcel: Parcel): PacksModel {
                val tokenId = parcel.readString()!!
                val region = parcel.readString()!!
                val lang = parcel.readString()!!
                val size = parcel.readInt()
                val list = mutableListOf<PackApi>()
                for(i in 0 until size) {
                    list.add(PackApi.CREATOR.createFromParcel(parcel))
                }
                // userName is read only after every pack, matching its last position in
                // writeToParcel.
                val userName = parcel.readString()
                return PacksModel(tokenId, region, lang, list, userName)
            }

            override fun newArray(size: Int): Array<PacksModel?> {
                return arrayOfNulls(size)
            }
        }

        fun createPacksModel(profile: ProfileModel, packList: List<PackApi>): PacksModel {
            return PacksModel().apply {
                tokenId = profile.tokenId
                region = profile.region ?: ""
                lang = profile.lang ?: ""
                userName = profile.name
                packs = packList
            }
        }
    }

}
