/*
 * A Parcelable category model. writeToParcel writes the nine fields in constructor order, and
 * createFromParcel reads them back in that same order through the primary constructor, so adding,
 * removing or reordering a field needs the same change in both. The boolean travels as an Int, 1
 * or 0, and any nonzero value reads back as true.
 */
package app.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * One catalog category, a row of the `categories` table. As in PackApi, the id arrives from the
 * backend under the key "uid".
 */
data class Category(
        @SerializedName("uid")
        var categoryId: String = "",
        var name: String = "",
        var color: String = "",
        var coverFileUrl: String = "",
        var homeOrder: Int = 0,
        var priority: Int = 0,
        var active: Boolean = false,
        var createdAt: Long = 0,
        var updatedAt: Long = 0,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(name)
        parcel.writeString(color)
        parcel.writeString(coverFileUrl)
        parcel.writeInt(homeOrder)
        parcel.writeInt(priority)
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            return Category(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }
}
