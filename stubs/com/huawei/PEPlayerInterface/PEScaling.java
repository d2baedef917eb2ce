/*
 * Stand-in for the media player SDK's PEScaling (the real SDK is not served by any registry):
 * the scaling parameter.
 */
package com.huawei.PEPlayerInterface;

public class PEScaling {
    public double scaleX;
    public double scaleY;
}
