package com.vallelia.ropeskipping.model

import com.vallelia.ropeskipping.model.entity.SkippingRecord
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkippingRecordStoreTest {
    @Test
    fun recordsAreSavedUpdatedAndReadByUuidAndTimeRange() {
        val dao = AppRepository.getSkippingRecordDao()
        val first = SkippingRecord("u1", "FREE", 0, 120, 60, 1000L, "/v1.mp4")
        dao.insert(first)
        dao.insert(SkippingRecord("u2", "SPEED", 100, 90, 30, 2000L, "/v2.mp4"))
        first.imagePath = "/i1.jpg"
        dao.update(first)
        assertEquals(first, dao.findByUuid("u1"))
        assertEquals(listOf("u1", "u2"), dao.findBetween(1000L, 2000L).map { it.uuid })
        assertEquals(listOf("u2"), dao.findBetween(1001L, 2000L).map { it.uuid })
    }
}
