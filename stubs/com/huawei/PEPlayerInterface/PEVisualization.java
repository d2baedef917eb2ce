/*
 * Stand-in for the media player SDK's PEVisualization (the real SDK is not served by any registry):
 * the audio visualisation parameter.
 */
package com.huawei.PEPlayerInterface;

public class PEVisualization {
    public boolean enabled;
    public boolean fullRange;
    public int interval;
    public int[] color;
    public int numColor;
    public boolean bgUpdated;
    public PEPicture background;
    public Object extParam;
}
