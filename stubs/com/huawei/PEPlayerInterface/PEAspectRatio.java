/*
 * Stand-in for the media player SDK's PEAspectRatio (the real SDK is not served by any registry):
 * the aspect ratio parameter, with the fields the app sets.
 */
package com.huawei.PEPlayerInterface;

public class PEAspectRatio {
    public int mode;
    public int widthRatio;
    public int heightRatio;
}
