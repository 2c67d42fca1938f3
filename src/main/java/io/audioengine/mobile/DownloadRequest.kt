/*
 * Describes one download command: the content, part and chapter to fetch, the license to use, the
 * action to take, how far to run, and whether to stay on Wi-Fi. It implements Parcelable, so
 * writeToParcel and Creator.createFromParcel must read and write the fields in the same order. The
 * secondary constructors supply a fresh random id and, for whole-content requests, the
 * CHAPTER_NOT_SET sentinel. Two requests are equal when their ids match. Otherwise equality
 * compares content, part, chapter, action and type, while sameContent ignores both id and action.
 */
package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID
import timber.log.Timber

data class DownloadRequest(
    val id: String = UUID.randomUUID().toString(),
    val contentId: String,
    val part: Int = -1,
    val chapter: Int = -1,
    val licenseId: String,
    var action: Action = Action.START,
    val type: Type = Type.TO_END_WRAP,
    val restrictToWifi: Boolean = false
) : Parcelable {
    companion object {
        /**
         * A value of -1 marks part or chapter as unset, which is the same value the primary
         * constructor uses by default.
         */
        const val CHAPTER_NOT_SET = -1

        /**
         * Android looks up the static CREATOR field by name when unparcelling, so it must be
         * exposed as a real Java field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DownloadRequest> = Creator()
    }

    class Creator : Parcelable.Creator<DownloadRequest> {
        override fun createFromParcel(parcel: Parcel): DownloadRequest {
            // Reads values in exactly the order writeToParcel writes them. The !! calls throw if a
            // string slot holds null, and valueOf throws for an unknown enum name.
            return DownloadRequest(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                Action.valueOf(parcel.readString()!!),
                Type.valueOf(parcel.readString()!!),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DownloadRequest?> {
            return arrayOfNulls(size)
        }
    }

    enum class Type {
        SINGLE, TO_END, TO_END_WRAP
    }
    enum class Action {
        START, STOP, PAUSE, PAUSE_ALL, CANCEL, CANCEL_ALL, DELETE, DELETE_ALL
    }

    constructor(
        contentId: String,
        part: Int = -1,
        chapter: Int = -1,
        licenseId: String,
        action: Action = Action.START,
        type: Type = Type.TO_END_WRAP,
        restrictToWifi: Boolean = false
    ) : this(
        UUID.randomUUID().toString(),
        contentId,
        part,
        chapter,
        licenseId,
        action,
        type,
        restrictToWifi
    )

    /**
     * Builds a whole-content request: part and chapter are both CHAPTER_NOT_SET, the action is
     * START and the type is TO_END_WRAP.
     */
    constructor(contentId: String, licenseId: String, restrictToWifi: Boolean = false) : this(UUID.randomUUID().toString(), contentId, CHAPTER_NOT_SET, CHAPTER_NOT_SET, licenseId, Action.START, Type.TO_END_WRAP, restrictToWifi)
    constructor(contentId: String, licenseId: String, action: Action = Action.START, type: Type = Type.TO_END_WRAP, restrictToWifi: Boolean = false) : this(UUID.randomUUID().toString(), contentId, CHAPTER_NOT_SET, CHAPTER_NOT_SET, licenseId, action, type, restrictToWifi)


    override fun equals(other: Any?): Boolean {
        Timber.d("Comparing $this to $other")
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DownloadRequest

        // Matching ids alone are enough for equality. licenseId and restrictToWifi are never
        // compared.
        if (id == other.id) return true
        if (contentId != other.contentId) return false
        if (part != other.part) return false
        if (chapter != other.chapter) return false
        if (action != other.action) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        Timber.d("Getting hashcode!")
        // Folds id, contentId, part, chapter, action and type together with the usual 31
        // multiplier, leaving licenseId and restrictToWifi out.
        var result = id.hashCode()
        result = 31 * result + contentId.hashCode()
        result = 31 * result + part
        result = 31 * result + chapter
        result = 31 * result + action.hashCode()
        result = 31 * result + type.hashCode()

        return result
    }

    override fun toString(): String {
        return "DownloadRequest(id='$id', contentId=$contentId, part=$part, chapter=$chapter, licenseId=$licenseId, type=$type, action=$action, restrictToWifi=$restrictToWifi)"
    }

    /**
     * Returns true when both requests target the same content, part, chapter and type, whatever
     * their id or action, for example a START and a PAUSE for one chapter.
     */
    fun sameContent(other: DownloadRequest): Boolean {
        if (contentId != other.contentId) return false
        if (part != other.part) return false
        if (chapter != other.chapter) return false
        if (type != other.type) return false

        return true
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(contentId)
        parcel.writeInt(part)
        parcel.writeInt(chapter)
        parcel.writeString(licenseId)
        parcel.writeString(action.name)
        parcel.writeString(type.name)
        // Stores the boolean as 1 or 0, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if(restrictToWifi) 1 else 0)
    }
}
