/*
 * Packs two store-link strings and a list of sticker packs into an Android Parcel and rebuilds
 * them from it. writeToParcel writes both strings, then the pack count, then each pack, and
 * ParcelCreator reads them back in that same order, so the two must change together.
 */
package app.sticker.util

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class StickerPackInfo(@field:Expose var android_play_store_link:String,
                           @field:Expose var ios_app_store_link:String,
                           @field:Expose var sticker_packs:List<StickerPack>):
    Parcelable {

    constructor():this("","",listOf())
    constructor(list:List<StickerPack>):this("","",list)

    override fun describeContents():Int{
        return 0
    }

    override fun writeToParcel(dest:Parcel,flags:Int){
        dest.writeString(android_play_store_link)
        dest.writeString(ios_app_store_link)
        // The count lets the reader know how many packs follow; three packs write 3, then three
        // pack records.
        dest.writeInt(sticker_packs.size)
        sticker_packs.forEach {it.writeToParcel(dest,0)}
    }

    companion object{
        /**
         * Parcelable generator sticker pack info.
         *
         */
        @JvmField val CREATOR:Parcelable.Creator<StickerPackInfo> = ParcelCreator()
    }

    class ParcelCreator:Parcelable.Creator<StickerPackInfo>{

        override fun createFromParcel(parcel:Parcel):StickerPackInfo{
            // The `!!` throws if a string comes back null.
            return StickerPackInfo(parcel.readString()!!,
                                   parcel.readString()!!,
                                   ArrayList<StickerPack>().apply{
                                       // Reads exactly the count written by writeToParcel, then
                                       // reads each pack with StickerPack.CREATOR to match its own
                                       // writeToParcel.
                                       repeat(parcel.readInt()){add(StickerPack.CREATOR.createFromParcel(parcel))}})
        }

        override fun newArray(size:Int):Array<StickerPackInfo?>{
            return arrayOfNulls(size)
        }
    }
}
