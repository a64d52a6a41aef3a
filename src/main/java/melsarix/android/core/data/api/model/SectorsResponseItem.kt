/*
 * One sector entry from a Gson-parsed response, passed between Android components as a Parcelable.
 * writeToParcel lays the fields out in constructor order, and createFromParcel reads them back in
 * that same order, so the two must change together.
 */
package melsarix.android.core.data.api.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SectorsResponseItem(
    @SerializedName("Category")
    var category: Int?,
    @SerializedName("CategoryDescription")
    var categoryDescription: String?,
    @SerializedName("Code")
    var code: Int?,
    @SerializedName("Depth")
    var depth: Int?,
    @SerializedName("Description")
    var description: String?,
    @SerializedName("Id")
    var id: String?,
    @SerializedName("IndentedDescription")
    var indentedDescription: String?,
    @SerializedName("ParentId")
    var parentId: String?
) : Parcelable {

    /**
     * The layout is the category flag and value, categoryDescription, the code flag and value, the
     * depth flag and value, then description, id, indentedDescription and parentId. For example, a
     * null category and a code of 4 write 0, the description, then 1 and 4.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable Ints are written as a presence flag followed by the value
        val category = this.category
        if (category == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(category)
        }
        parcel.writeString(categoryDescription)
        val code = this.code
        if (code == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(code)
        }
        val depth = this.depth
        if (depth == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(depth)
        }
        // Strings need no flag because Parcel.writeString records null itself.
        parcel.writeString(description)
        parcel.writeString(id)
        parcel.writeString(indentedDescription)
        parcel.writeString(parentId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectorsResponseItem> {
        /**
         * Each "readInt() == 0" test consumes the presence flag and reads the value only when the
         * flag was 1, mirroring the writer.
         */
        override fun createFromParcel(parcel: Parcel): SectorsResponseItem {
            return SectorsResponseItem(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Used when the framework unparcels arrays, and every slot starts null.
         */
        override fun newArray(size: Int): Array<SectorsResponseItem?> {
            return arrayOfNulls(size)
        }
    }
}
