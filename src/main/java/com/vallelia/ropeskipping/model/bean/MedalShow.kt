package com.vallelia.ropeskipping.model.bean

/** A medal to show: its name. */
data class MedalShow(var name: String)
