/*
 * Room data access for the utility_bills table, run as suspend calls: insert a bill, read every
 * row, delete one row, or wipe the whole table.
 */
package melsarix.android.core.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import melsarix.android.core.data.local.entities.UtilityBillEntity

@Dao
interface AppDao {
    /**
     * A bill whose id already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUtilityBill(bill: UtilityBillEntity)
    @Query("select * from utility_bills")
    suspend fun getAllUtilityBills(): List<UtilityBillEntity>
    @Delete
    suspend fun deleteUtilityBill(billEntity: UtilityBillEntity)
    @Query("DELETE from utility_bills")
    suspend fun clear()
}
