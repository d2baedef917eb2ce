/*
 * Stand-in for the media player SDK's PEDisplay (the real SDK is not served by any registry):
 * the display area parameter, with the fields the app sets.
 */
package com.huawei.PEPlayerInterface;

public class PEDisplay {
    public int pixFormat;
    public int x;
    public int y;
    public int width;
    public int height;
    public int horDPI;
    public int verDPI;
}
