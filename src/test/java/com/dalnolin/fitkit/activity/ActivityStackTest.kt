package com.dalnolin.fitkit.activity

import android.app.Activity
import android.app.ListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ActivityStackTest {
    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).create().get()

    @Test
    fun finishesOnlyActivitiesOfTheExactClass() {
        val stack = ActivityStack()
        val plain = start(Activity::class.java)
        val list = start(ListActivity::class.java)
        stack.push(plain)
        stack.push(list)
        stack.finishAllOf(ListActivity::class.java)
        assertTrue(list.isFinishing)
        assertFalse(plain.isFinishing)
        assertEquals(listOf(plain), stack.activities.toList())

        // A subclass (ListActivity) of a listed class name is not finished.
        val list2 = start(ListActivity::class.java)
        stack.push(list2)
        stack.finishByClassNames(Activity::class.java.name)
        assertTrue(plain.isFinishing)
        assertFalse(list2.isFinishing)
        stack.remove(list2)
        assertTrue(stack.activities.isEmpty())
    }
}
