package com.vallelia.ropeskipping;

/** Ids of the variables the layouts' bindings take (data binding's BR, written by hand). */
public class BR {
    public static final int vm = 1;
    public static final int clickHandler = 2;
    public static final int selectListener = 3;
    public static final int clickProxy = 4;
    public static final int adapter = 5;
}
