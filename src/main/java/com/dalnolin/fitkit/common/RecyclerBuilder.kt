package com.dalnolin.fitkit.common

import android.util.SparseArray

/**
 * Binding set-up of a screen: its layout and the variables bound into the layout's binding.
 * The first bindVariable gives the main variable; later ones and addBindingParam are extra.
 */
class RecyclerBuilder {
    private var layoutId = 0
    private var variableId = 0
    private var variable: Any? = null
    private val extraVariables = SparseArray<Any?>()

    fun setLayout(layoutId: Int): RecyclerBuilder = apply { this.layoutId = layoutId }

    fun bindVariable(variableId: Int, variable: Any?): RecyclerBuilder = apply {
        if (this.variableId == 0) {
            this.variableId = variableId
            this.variable = variable
        } else {
            addBindingParam(variableId, variable)
        }
    }

    fun addBindingParam(variableId: Int, variable: Any?): RecyclerBuilder = apply { extraVariables.put(variableId, variable) }

    fun layoutId(): Int = layoutId

    /** 0 when no variable was bound: a binding ignores it. */
    fun variableId(): Int = variableId

    fun variable(): Any? = variable

    fun extraVariables(): SparseArray<Any?> = extraVariables
}
