/*
 * One row of the utility_bills table; the string id is the primary key that REPLACE inserts and
 * deletes match on.
 */
package melsarix.android.core.data.local.entities

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "utility_bills")
data class UtilityBillEntity(
    @NonNull
    @PrimaryKey
    val id: String,
    val billerName: String,
    val billerCode: Int,
    val accountName: String,
    val accountNumber: String,
    val accountAmount: Double,
)
