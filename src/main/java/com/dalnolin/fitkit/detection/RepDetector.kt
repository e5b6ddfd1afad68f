package com.dalnolin.fitkit.detection

import android.content.Context
import com.dalnolin.fitkit.Pose

interface RepDetector {
    fun detect(context: Context, pose: Pose): RepResult
}
