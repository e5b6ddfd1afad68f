package com.vallelia.ropeskipping.model

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.vallelia.ropeskipping.model.dao.SkippingRecordDao

/**
 * The app's record store on Android's SQLite; BaseApp calls init once at start.
 */
object AppRepository {
    private lateinit var skippingRecordDao: SkippingRecordDao

    fun init(context: Context) {
        skippingRecordDao = SkippingRecordDao(Database(context.applicationContext))
    }

    fun getSkippingRecordDao(): SkippingRecordDao = skippingRecordDao

    private class Database(context: Context) : SQLiteOpenHelper(context, "ropeskipping.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(SkippingRecordDao.CREATE_TABLE)
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }
}
