package com.dalnolin.fitkit.detection

/**
 * 一帧计数的结果：counted 表示本帧计到了次数，count 为新计到的次数
 */
data class RepResult(
    var counted: Boolean = false,
    var changed: Boolean = false,
    var count: Int = 0
)
