/*
 * A mutable int box, shared by reference and updated in place.
 */
package com.dalnolin.fitkit.data;

public final class IntHolder {
    public int value;
}
