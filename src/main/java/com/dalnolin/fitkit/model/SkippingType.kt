package com.dalnolin.fitkit.model

/**
 * Skipping session types; records and screens store the ordinal.
 */
enum class SkippingType {
    FREE,
    TIME,
    COUNT,
    SPEED
}
