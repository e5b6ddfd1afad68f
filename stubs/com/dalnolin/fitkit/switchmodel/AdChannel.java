package com.dalnolin.fitkit.switchmodel;

/**
 * Stand-in for an ad channel entry of the ad switch service; the stand-in SwitchModel hands out
 * none.
 */
public class AdChannel {
}
