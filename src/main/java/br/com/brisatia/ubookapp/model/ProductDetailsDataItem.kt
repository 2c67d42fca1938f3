/*
 * A parcelable model that pairs a chapter index and a type with an optional chapter and a related
 * flag. The parcel constructor and writeToParcel must handle the four fields in the same order:
 * two ints, then the chapter, then a byte flag. The companion object is the Parcelable creator
 * that rebuilds items from a parcel.
 */
package br.com.brisatia.ubookapp.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import com.brisatia.domain.ProductChapter

class ProductDetailsDataItem() : BaseModel, Parcelable {

    var chapterIndex: Int = 0
    var type: Int = 0
    var chapter: ProductChapter? = null
    var isChapterRelated: Boolean = false

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so changing only one side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        chapterIndex = parcel.readInt()
        type = parcel.readInt()
        val classLoader = ProductChapter::class.java.classLoader
        chapter = if (Build.VERSION.SDK_INT >= 33) {
            parcel.readParcelable(classLoader, ProductChapter::class.java)
        } else {
            // Older API levels lack the typed overload, so anything that isn't a chapter becomes null
            parcel.readParcelable<Parcelable>(classLoader) as? ProductChapter
        }
        // The flag travels as a byte, so a written 1 reads back as true and a 0 as false.
        isChapterRelated = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(chapterIndex)
        parcel.writeInt(type)
        parcel.writeParcelable(chapter, flags)
        parcel.writeByte(if (isChapterRelated) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun onResume() {
    }

    fun onPause() {
    }

    fun onDestroy() {
    }

    companion object CREATOR : Parcelable.Creator<ProductDetailsDataItem> {
        override fun createFromParcel(parcel: Parcel): ProductDetailsDataItem {
            return ProductDetailsDataItem(parcel)
        }

        override fun newArray(size: Int): Array<ProductDetailsDataItem?> {
            return arrayOfNulls(size)
        }
    }
}
