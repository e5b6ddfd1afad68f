package com.dalnolin.fitkit

/**
 * Whether VisionView counts jumps (RUNNING) or only reports poses (PAUSED).
 */
enum class SportState {
    RUNNING,
    PAUSED
}
