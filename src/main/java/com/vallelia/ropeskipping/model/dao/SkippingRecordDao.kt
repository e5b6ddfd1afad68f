package com.vallelia.ropeskipping.model.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteOpenHelper
import com.vallelia.ropeskipping.model.entity.SkippingRecord

/**
 * Reads and writes SkippingRecord rows in the "skipping_record" table of the helper's database.
 */
class SkippingRecordDao(private val helper: SQLiteOpenHelper) {

    fun insert(record: SkippingRecord) {
        helper.writableDatabase.insert(TABLE, null, toValues(record))
    }

    fun update(record: SkippingRecord) {
        helper.writableDatabase.update(TABLE, toValues(record), "uuid = ?", arrayOf(record.uuid))
    }

    /** Throws NoSuchElementException when no record has this uuid. */
    fun findByUuid(uuid: String): SkippingRecord = query("uuid = ?", arrayOf(uuid)).first()

    /** Records whose time lies in [start, end], oldest first. */
    fun findBetween(start: Long, end: Long): List<SkippingRecord> =
        query("time >= ? AND time <= ?", arrayOf(start.toString(), end.toString()))

    private fun query(selection: String, args: Array<String>): List<SkippingRecord> {
        val list = ArrayList<SkippingRecord>()
        helper.readableDatabase.query(TABLE, null, selection, args, null, null, "time ASC").use { c ->
            while (c.moveToNext()) {
                list.add(
                    SkippingRecord(
                        c.getString(c.getColumnIndexOrThrow("uuid")),
                        c.getString(c.getColumnIndexOrThrow("type")),
                        c.getInt(c.getColumnIndexOrThrow("target")),
                        c.getInt(c.getColumnIndexOrThrow("count")),
                        c.getLong(c.getColumnIndexOrThrow("duration")),
                        c.getLong(c.getColumnIndexOrThrow("time")),
                        c.getString(c.getColumnIndexOrThrow("video_path")),
                        c.getString(c.getColumnIndexOrThrow("image_path"))
                    )
                )
            }
        }
        return list
    }

    private fun toValues(record: SkippingRecord) = ContentValues().apply {
        put("uuid", record.uuid)
        put("type", record.type)
        put("target", record.target)
        put("count", record.count)
        put("duration", record.duration)
        put("time", record.time)
        put("video_path", record.videoPath)
        put("image_path", record.imagePath)
    }

    companion object {
        const val TABLE = "skipping_record"
        const val CREATE_TABLE = "CREATE TABLE skipping_record (uuid TEXT PRIMARY KEY, type TEXT, " +
            "target INTEGER, count INTEGER, duration INTEGER, time INTEGER, video_path TEXT, " +
            "image_path TEXT)"
    }
}
