/*
 * A parcelable model for push notification data, with nine nullable string fields copied to and
 * from a parcel in one fixed order. The companion object is the Parcelable creator and also holds
 * the MT_ string constants. isVibrationEnabled is true only when vibrate equals "1".
 */
package br.com.brisatia.ubookapp.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class PushNotification() : BaseModel, Parcelable {

    var mt: String? = null
    var title: String? = null
    var message: String? = null
    var tt: String? = null
    var stt: String? = null
    var catalogId: String? = null
    var url: String? = null
    var vibrate: String? = null
    var sound: String? = null

    /**
     * A null or empty vibrate gives false, and the equality check would reject those values
     * anyway. For example, "1" yields true and "0" yields false.
     */
    val isVibrationEnabled: Boolean
        get() = !TextUtils.isEmpty(vibrate) && VIBRATE_ENABLED == vibrate

    /**
     * Must read the nine strings in the same order that writeToParcel writes them, or values land
     * in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        mt = parcel.readString()
        title = parcel.readString()
        message = parcel.readString()
        tt = parcel.readString()
        stt = parcel.readString()
        catalogId = parcel.readString()
        url = parcel.readString()
        vibrate = parcel.readString()
        sound = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(mt)
        parcel.writeString(title)
        parcel.writeString(message)
        parcel.writeString(tt)
        parcel.writeString(stt)
        parcel.writeString(catalogId)
        parcel.writeString(url)
        parcel.writeString(vibrate)
        parcel.writeString(sound)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PushNotification> {
        private const val VIBRATE_ENABLED = "1"

        const val MT_SIMPLE = "simple"
        const val MT_PRODUCT = "product"
        const val MT_EXTERNAL_URL = "external-url"
        const val MT_INTERNAL_URL = "internal-url"
        const val MT_POPUP_URL = "popup-url"

        override fun createFromParcel(parcel: Parcel): PushNotification {
            return PushNotification(parcel)
        }

        override fun newArray(size: Int): Array<PushNotification?> {
            return arrayOfNulls(size)
        }
    }
}
