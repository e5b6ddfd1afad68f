/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalnolin.fitkit.placeholder;

public final class PlaceholderB {
}
