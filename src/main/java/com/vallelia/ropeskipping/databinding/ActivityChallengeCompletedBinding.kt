package com.vallelia.ropeskipping.databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/** Binding of layout activity_challenge_completed: no variables (the screen finds its views). */
class ActivityChallengeCompletedBinding(root: View) : ViewDataBinding(root) {
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
}
