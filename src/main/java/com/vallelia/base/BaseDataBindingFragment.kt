package com.vallelia.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalnolin.fitkit.common.RecyclerBuilder

/**
 * Android 进行页面数据绑定的基类.
 */
abstract class BaseDataBindingFragment : BaseFragment() {

    private var viewModelProvider: ViewModelProvider? = null
    private var activityViewModelProvider: ViewModelProvider? = null
    private var appViewModelProvider: ViewModelProvider? = null

    private var binding: ViewDataBinding? = null

    /**
     * Starts true and is set back to true for every new view, so each view gets one loadData after
     * it resumes.
     */
    private var needsRefresh: Boolean = true

    /**
     * 初始化数据.
     */
    abstract fun setupData()

    /**
     * 加载新数据.
     */
    abstract fun loadData()
    
    /**
     * 初始化页面View.
     */
    abstract fun initViews()

    /**
     * 获取绑定配置
     */
    abstract fun getBindingConfig(): RecyclerBuilder

    private fun Activity.requireApplication(): Application = application
        ?: throw IllegalStateException(
            "Your activity/fragment is " + "not yet attached to " + "Application. You can't request ViewModel " + "before onCreate call."
        )

    /**
     * Scoped to this fragment's store.
     */
    fun <T : ViewModel> getFragmentViewModel(modelClass: Class<T>): T {
        if (viewModelProvider == null) {
            viewModelProvider = ViewModelProvider(this)
        }
        return viewModelProvider!!.get(modelClass)
    }

    /**
     * Scoped to the host activity, so sibling fragments receive the same instance.
     */
    fun <T : ViewModel> getActivityViewModel(modelClass: Class<T>): T {
        if (activityViewModelProvider == null) {
            activityViewModelProvider = ViewModelProvider(requireActivity())
        }
        return activityViewModelProvider!!.get(modelClass)
    }

    fun Fragment.checkAttached() {
        checkNotNull(activity) { "Can't create ViewModelProvider for detached fragment" }

    }

    fun Activity.getViewModelFactory(): ViewModelProvider.Factory {
        checkAttached()
        val application = requireApplication()
        return ViewModelProvider.AndroidViewModelFactory.getInstance(application)
    }

    fun <T : ViewModel> getAppViewModel(modelClass: Class<T>): T {
        if (appViewModelProvider == null) {
            // Requires the application to be a BaseApp, or the cast throws ClassCastException.
            val owner = requireActivity().application as BaseApp
            appViewModelProvider = ViewModelProvider(
                owner,
                requireActivity().getViewModelFactory()
            )
        }
        return appViewModelProvider!!.get(modelClass)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //初始化数据
        setupData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        //初始化Databinding配置
        val config = getBindingConfig()
        //布局Databinding
        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            inflater, config.layoutId(), container, false
        )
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
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        //销毁Databinding
        this.binding?.unbind()
        this.binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view needs fresh data even if an earlier view already loaded.
        needsRefresh = true
        initViews()
    }

    override fun onResume() {
        super.onResume()
        scheduleRefresh()
    }

    /**
     * Does nothing unless the state is exactly STARTED and a refresh is pending. During onResume
     * the fragment lifecycle is still STARTED, because ON_RESUME is dispatched after this
     * callback.
     */
    fun scheduleRefresh() {
        lifecycle.run {
            if (currentState != Lifecycle.State.STARTED || !needsRefresh) {
                return
            }
        }
        // With no view nothing is posted and needsRefresh stays true. The flag clears only after
        // loadData has actually run, 150 ms later.
        getView()?.postDelayed({
            loadData()
            needsRefresh = false
        }, 150)
    }

    /**
     * 获取DataBinding对象
     */
    fun getBinding(): ViewDataBinding? {
        return binding
    }
}
