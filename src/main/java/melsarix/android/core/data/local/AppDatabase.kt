/*
 * Room database at schema version 1 that holds only the utility bill table, reached through its
 * one DAO.
 */
package melsarix.android.core.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import melsarix.android.core.data.local.entities.UtilityBillEntity

@Database(entities = [UtilityBillEntity::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
}
