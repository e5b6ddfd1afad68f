package com.dalnolin.fitkit

/**
 * 人体关键点
 */
data class Landmark(
    /**
     * 关键点的x坐标
     */
    val x: Float,

    /**
     * 关键点的y坐标
     */
    val y: Float,

    /**
     * 关键点的z坐标
     */
    val z: Float,

    /**
     * 关键点的置信度
     */
    val score: Float,

    /**
     * 关键点所属类型
     */
    val type: LandmarkType
)
