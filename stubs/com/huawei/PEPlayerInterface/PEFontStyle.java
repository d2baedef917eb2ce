/*
 * Stand-in for the media player SDK's PEFontStyle (the real SDK is not served by any registry):
 * the subtitle font parameter, with the fields the app sets.
 */
package com.huawei.PEPlayerInterface;

public class PEFontStyle {
    public String fontName;
    public String fontPath;
    public int fontSize;
    public int backgroundColor;
    public int foregroundColor;
    public float scaleX;
    public float scaleY;
    public int italic;
    public float roll;
    public int bold;
    public int underline;
    public int strikeout;
    public float stroke;
    public float shadow;
}
