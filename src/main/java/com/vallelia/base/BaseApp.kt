package com.vallelia.base

import android.app.Application
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.dalnolin.fitkit.datastore.VoiceSpeaker
import com.vallelia.ropeskipping.model.AppRepository

open class BaseApp: Application(), ViewModelStoreOwner {

    /**
     * Created on first access, then shared app-wide, so app-scoped ViewModels outlive any single
     * activity.
     */
    private val viewModelStoreLazy: Lazy<ViewModelStore> = lazy { ViewModelStore() }

    fun lazyViewModelStore(): ViewModelStore = viewModelStoreLazy.value

    override val viewModelStore: ViewModelStore get() = lazyViewModelStore()

    override fun onCreate() {
        super.onCreate()
        VoiceSpeaker.init(this)
        AppRepository.init(this)
    }
}
