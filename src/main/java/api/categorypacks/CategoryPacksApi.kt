/*
 * Moves a category and its packs through an Android Parcel. writeToParcel writes the category,
 * then the pack count, then each pack. CategoryPacksApiCreator, reached through the CREATOR field,
 * reads them back in that same order.
 */
package api.categorypacks

import android.os.Parcel
import android.os.Parcelable
import app.api.model.Category
import app.api.model.PackApi
import java.util.ArrayList

data class CategoryPacksApi(
    var category: Category = Category(),
    var packs: List<PackApi> = emptyList()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The order of these writes is the parcel layout, so createFromParcel must read in exactly
        // this sequence.
        category.writeToParcel(parcel, 0)
        writeInt(packs.size)
        packs.forEach { pack -> pack.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CategoryPacksApi> = CategoryPacksApiCreator()
    }

    class CategoryPacksApiCreator : Parcelable.Creator<CategoryPacksApi> {
        override fun createFromParcel(parcel: Parcel): CategoryPacksApi {
            val category = Category.CREATOR.createFromParcel(parcel)
            // Pack count is written ahead of the packs themselves
            var count = parcel.readInt()
            val packs = ArrayList<PackApi>(count)
            // A zero count gives an empty list, while a negative count makes the ArrayList
            // constructor throw first.
            while (count != 0) {
                packs.add(PackApi.CREATOR.createFromParcel(parcel))
                count--
            }
            return CategoryPacksApi(category, packs)
        }

        override fun newArray(size: Int): Array<CategoryPacksApi?> = arrayOfNulls(size)
    }
}
