package com.vallelia.base.result

import androidx.lifecycle.MutableLiveData

/**
 * A screen state value: screens set it, the layout's binding observes it with the binding's
 * lifecycle owner and shows it.
 */
class VMState<T>(value: T) : MutableLiveData<T>(value) {

    fun set(value: T) {
        setValue(value)
    }
}
