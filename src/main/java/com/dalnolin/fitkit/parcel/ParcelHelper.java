/*
 * Declares a final class with no members of its own.
 */
package com.dalnolin.fitkit.parcel;

public final class ParcelHelper {
}
