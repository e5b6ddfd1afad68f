package com.vallelia.ropeskipping.event

/** Main page change: 1 opens the skipping screen, 2 shows the data page. */
class PageChangeEvent : AppEvent()
