package com.dalnolin.fitkit.datastore

import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdPlacementsTest {
    @Test
    fun switchesReadThroughTheSwitchServiceAreClosed() {
        val context = RuntimeEnvironment.getApplication()
        assertFalse(AdPlacements.isEndInteractionEnabled(context))
        assertFalse(AdPlacements.isSplashEnabled(context))
        assertNull(AdPlacements.getSplashItems(context))
    }
}
