package com.vallelia.ropeskipping.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * An app-scoped event (got with getAppViewModel): dispatch sends a code to the observers. An
 * observer gets only codes dispatched after it began to observe; one that is not started gets
 * the latest when it starts again.
 */
open class AppEvent : ViewModel() {
    private val data = MutableLiveData<Int>()
    private var dispatched = 0

    fun observe(owner: LifecycleOwner, observer: Observer<Int>) {
        val before = dispatched
        data.observe(owner) { code -> if (dispatched > before) observer.onChanged(code) }
    }

    fun dispatch(code: Int) {
        dispatched++
        data.value = code
    }
}
