package com.dalnolin.fitkit.exercise

import android.content.Context
import com.dalnolin.fitkit.Pose
import com.dalnolin.fitkit.detection.RepResult

interface RepCounter {
    fun count(context: Context, pose: Pose): RepResult
}
