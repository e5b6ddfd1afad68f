package com.dalnolin.fitkit.skipping

enum class SkippingState {
    STOPPED,
    READY,
    STARTING,
    PAUSED,
    READY_CHECK_HUMAN,
    RESUME_CHECK_HUMAN
}
