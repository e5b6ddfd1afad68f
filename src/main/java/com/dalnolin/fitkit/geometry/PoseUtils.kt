package com.dalnolin.fitkit.geometry

import android.graphics.RectF
import com.dalnolin.fitkit.Landmark
import kotlin.math.abs
import kotlin.math.atan2

object PoseUtils {

    /**
     * 所有关键点的外接矩形
     */
    @JvmStatic
    fun getBoundingBox(landmarks: List<Landmark>): RectF {
        return RectF(
            landmarks.minOf { it.x }, landmarks.minOf { it.y },
            landmarks.maxOf { it.x }, landmarks.maxOf { it.y }
        )
    }

    /**
     * 以 middle 为顶点，first 与 last 之间的夹角（0~180 度）
     */
    @JvmStatic
    fun getAngle(first: Landmark, middle: Landmark, last: Landmark): Double {
        val angle = Math.toDegrees(
            (atan2(last.y - middle.y, last.x - middle.x) - atan2(first.y - middle.y, first.x - middle.x)).toDouble()
        )
        val result = abs(angle)
        return if (result > 180) 360 - result else result
    }
}
