/*
 * Holds one sticker pack as read from JSON, with the JSON key "uid" mapped to packId and every
 * other property keeping its own name, and lets the pack be passed between Android components as a
 * Parcel. A Parcel stores values by position and not by name. So writeToParcel and
 * CREATOR.createFromParcel must handle the same twenty-two fields in the same order as the
 * constructor's parameters. Adding, removing or reordering a property means changing all three
 * together.
 */
package app.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlin.collections.emptyList

/**
 * Every property has a default, so PackApi() yields an empty pack; the nullable String properties
 * accept null, while the non-null ones fall back to "" or zero values.
 */
data class PackApi(
        @SerializedName("uid")
        var packId: String = "",
        var name: String? = "",
        var originalsFileURL: String? = "",
        var coverFileURL: String = "",
        var color: String = "",
        var userStatus: String = "",
        var authId: String? = "",
        var userName: String? = "",
        var region: String? = "",
        var lang: String? = "",
        var description: String? = "",
        var humanAnalysis: String? = "",
        var categories: List<String> = emptyList(),
        var stickers: Int = 0,
        var downloads: Int = 0,
        var priority: Int = 0,
        var updatedAt: Long = 0,
        var releasedAt: Long = 0,
        var active: Boolean = false,
        var revalidate: Boolean = false,
        var trashed: Boolean = false,
        var dailyPack: Boolean = false,
) : Parcelable {

    /**
     * Writes the fields in constructor order; each Boolean is stored as writeInt 1 or 0, and
     * createFromParcel reads any nonzero value back as true.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packId)
        parcel.writeString(name)
        parcel.writeString(originalsFileURL)
        parcel.writeString(coverFileURL)
        parcel.writeString(color)
        parcel.writeString(userStatus)
        parcel.writeString(authId)
        parcel.writeString(userName)
        parcel.writeString(region)
        parcel.writeString(lang)
        parcel.writeString(description)
        parcel.writeString(humanAnalysis)
        parcel.writeStringList(categories)
        parcel.writeInt(stickers)
        parcel.writeInt(downloads)
        parcel.writeInt(priority)
        parcel.writeLong(updatedAt)
        parcel.writeLong(releasedAt)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(if (revalidate) 1 else 0)
        parcel.writeInt(if (trashed) 1 else 0)
        parcel.writeInt(if (dailyPack) 1 else 0)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PackApi> {
        /**
         * Reads the values back in exactly the write order. The !! on packId, coverFileURL, color
         * and userStatus holds because those non-null properties were written as real strings. The
         * !! on categories holds because a non-null list was written. A Parcel produced with a
         * different field order would throw here or silently swap values between fields.
         */
        override fun createFromParcel(parcel: Parcel): PackApi {
            return PackApi(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
        }

        /**
         * Supplies an array of nulls that the framework fills when it reads typed arrays of packs.
         */
        override fun newArray(size: Int): Array<PackApi?> {
            return arrayOfNulls(size)
        }
    }


}
