package com.dalnolin.fitkit.geometry

import android.graphics.PointF
import android.graphics.RectF
import com.dalnolin.fitkit.Landmark
import com.dalnolin.fitkit.overlay.PoseOverlayView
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

    /**
     * Whether a point lies in the detect area: the screen less minDistance at the left and right
     * and maxDistance at the top and bottom, in view pixels.
     */
    @JvmStatic
    fun isInDetectArea(
        visionView: PoseOverlayView,
        screenHeight: Int,
        screenWidth: Int,
        minDistance: Float,
        maxDistance: Float,
        point: PointF
    ): Boolean {
        return point.x >= minDistance && point.x <= screenWidth - minDistance &&
            point.y >= maxDistance && point.y <= screenHeight - maxDistance
    }
}
