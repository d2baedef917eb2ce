/*
 * Stand-in for the media player SDK's PESubtitleDisplayMode (the real SDK is not served by any registry):
 * the subtitle display mode parameter; enable 1 has the app draw the lines itself.
 */
package com.huawei.PEPlayerInterface;

public class PESubtitleDisplayMode {
    public int enable;
    public Object notify;
    public Object param;
}
