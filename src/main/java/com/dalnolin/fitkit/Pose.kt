package com.dalnolin.fitkit

/**
 * 人体检测结果，主要包含有 人体关键点
 */
data class Pose(
    /**
     * 人体关键点
     */
    val landmarks: List<Landmark>
) {

    // 关键点按 LandmarkType 的序号排列
    fun getLandmark(type: LandmarkType): Landmark {
        // Throws if landmarks holds fewer entries than type.ordinal + 1.
        return landmarks[type.ordinal]
    }
}
