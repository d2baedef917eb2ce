/*
 * Stand-in for the media player SDK's PESubtitle (the real SDK is not served by any registry):
 * one subtitle line, its time span in ms and its style.
 */
package com.huawei.PEPlayerInterface;

public class PESubtitle {
    public String subtitle;
    public int startTS;
    public int endTS;
    public int bold;
    public int italic;
    public int underline;
    public int strikeout;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public int horAlign;
    public int verAlign;
    public int horMarginIsPercent;
    public float marginLeft;
    public int verMarginIsPercent;
    public float marginTop;
}
