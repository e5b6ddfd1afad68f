package com.vallelia.ropeskipping.model.entity

/**
 * One finished skipping session. type is a SkippingType name, duration is in seconds and time is
 * the epoch millis when the session was done.
 */
data class SkippingRecord(
    var uuid: String,
    var type: String,
    var target: Int,
    var count: Int,
    var duration: Long,
    var time: Long,
    var videoPath: String,
    var imagePath: String = ""
)
