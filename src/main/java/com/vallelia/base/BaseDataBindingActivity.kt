package com.vallelia.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.common.RecyclerBuilder

/**
 * Android 进行页面数据绑定的基类.
 */
abstract class BaseDataBindingActivity : BaseActivity() {

    private var viewModelProvider: ViewModelProvider? = null
    private var appViewModelProvider: ViewModelProvider? = null

    private var binding: ViewDataBinding? = null

    /**
     * 在Databinding前的操作
     */
    abstract fun onBeforeBinding()

    /**
     * 获取绑定配置
     */
    abstract fun getBindingConfig(): RecyclerBuilder

    /**
     * 执行ViewModel绑定到Databinding后的操作
     */
    abstract fun onBindingReady()

    fun Activity.requireApplication(): Application = application
        ?: throw IllegalStateException(
            "Your activity/fragment is " + "not yet attached to " + "Application. You can't request ViewModel " + "before onCreate call."
        )

    /**
     * The provider is built once, on first use, and scoped to this activity's ViewModelStore.
     */
    fun <T : ViewModel> getViewModel(modelClass: Class<T>): T {
        if (viewModelProvider == null) {
            viewModelProvider = ViewModelProvider(this)
        }
        return viewModelProvider!!.get(modelClass)
    }

    fun Activity.getViewModelFactory(): ViewModelProvider.Factory {
        val application = requireApplication()
        return ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    }

    /**
     * Requires the application to be a BaseApp, or the cast throws ClassCastException; models from
     * here are shared by every activity.
     */
    fun <T : ViewModel> getAppViewModel(modelClass: Class<T>): T {
        if (appViewModelProvider == null) {
            val owner = application as BaseApp
            appViewModelProvider = ViewModelProvider(
                owner,
                getViewModelFactory()
            )
        }
        return appViewModelProvider!!.get(modelClass)
    }

    /**
     * onBeforeBinding runs before the layout is set; onBindingReady runs only after every variable
     * has been bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //在Databinding前的操作
        onBeforeBinding()
        //初始化Databinding配置
        val config = getBindingConfig()
        //布局Databinding
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, config.layoutId())
        //设置Lifecycle
        binding.lifecycleOwner = this
        //绑定ViewModel
        binding.setVariable(config.variableId(), config.variable())
        //绑定额外的ViewModel
        config.extraVariables().also { vars ->
            repeat(vars.size()) { index ->
                binding.setVariable(vars.keyAt(index), vars.valueAt(index))
            }
        }
        //注册
        this.binding = binding
        //在绑定ViewModel后执行的操作
        onBindingReady()
    }

    override fun onDestroy() {
        super.onDestroy()
        //销毁Databinding
        this.binding?.unbind()
        this.binding = null
    }

    fun showToastRes(resId: Int) {
        showToast(applicationContext.getString(resId))
    }

    fun showToast(text: String) {
        Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
