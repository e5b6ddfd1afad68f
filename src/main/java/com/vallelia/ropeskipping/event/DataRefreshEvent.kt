package com.vallelia.ropeskipping.event

/** Saved skipping data changed: the data pages reload. */
class DataRefreshEvent : AppEvent()
