/*
 * Carries the parameters for starting playback of one content item's part and chapter, and makes
 * them Parcelable so they can be passed through Android intents and bundles. writeToParcel and
 * CREATOR.createFromParcel must stay in step, because the fields are written out and read back in
 * the same order.
 */
package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable

data class PlayRequest(
        val license: String,
        val contentId: String,
        val part: Int,
        val chapter: Int,
        val position: Long = 0L,
        val speed: Float = 1.0F,
        val restrictToWifi: Boolean? = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(license)
        parcel.writeString(contentId)
        parcel.writeInt(part)
        parcel.writeInt(chapter)
        parcel.writeLong(position)
        parcel.writeFloat(speed)
        // A null flag is written as a single 0; otherwise a 1 marker precedes the value.
        if (restrictToWifi == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (restrictToWifi) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PlayRequest> {
        override fun createFromParcel(parcel: Parcel): PlayRequest {
            // Reads mirror the write order exactly, and a null string throws here. The last
            // argument decodes the marker: 0 gives null, 1 then 1 gives true, and 1 then 0 gives
            // false.
            return PlayRequest(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readFloat(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PlayRequest?> {
            return arrayOfNulls(size)
        }
    }
}
