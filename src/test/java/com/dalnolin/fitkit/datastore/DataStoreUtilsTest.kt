package com.dalnolin.fitkit.datastore

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataStoreUtilsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun dropCachedDataStore() {
        // Robolectric keeps static state between tests but gives each test a new data dir, so the
        // DataStore cached by the preferencesDataStore delegate is dropped and opened (and
        // migrated) anew.
        val field = DataStoreUtils::class.java.getDeclaredField("dataStore\$delegate")
        field.isAccessible = true
        val delegate = field.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    @Test
    fun eachTypeIsSavedAndReadBack() {
        DataStoreUtils.saveValue(context, "i", 3000)
        DataStoreUtils.saveValue(context, "l", 5L)
        DataStoreUtils.saveValue(context, "f", 1.5f)
        DataStoreUtils.saveValue(context, "d", 2.5)
        DataStoreUtils.saveValue(context, "b", false)
        DataStoreUtils.saveValue(context, "s", "x")
        assertEquals(3000, DataStoreUtils.readValue<Int>(context, "i", 0))
        assertEquals(5L, DataStoreUtils.readValue(context, "l", 0L))
        assertEquals(1.5f, DataStoreUtils.readValue(context, "f", 0f), 0f)
        assertEquals(2.5, DataStoreUtils.readValue(context, "d", 0.0), 0.0)
        assertEquals(false, DataStoreUtils.readValue(context, "b", true))
        assertEquals("x", DataStoreUtils.readValue(context, "s", ""))
        assertEquals(7, DataStoreUtils.readValue<Int>(context, "none", 7))
    }

    @Test
    fun oldConfigSharedPreferencesAreMigrated() {
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
            .putInt("day_target_num", 800).putBoolean("show_guide", false).commit()
        assertEquals(800, DataStoreUtils.readValue<Int>(context, "day_target_num", 0))
        assertEquals(false, DataStoreUtils.readValue(context, "show_guide", true))
    }

    @Test
    fun nullOrUnsupportedTypesThrow() {
        assertThrows(IllegalArgumentException::class.java) {
            DataStoreUtils.readValue<Any?>(context, "k", null)
        }
        assertThrows(IllegalArgumentException::class.java) {
            DataStoreUtils.saveValue<Any?>(context, "k", null)
        }
        assertThrows(IllegalArgumentException::class.java) {
            DataStoreUtils.saveValue(context, "k", 'c')
        }
    }
}
