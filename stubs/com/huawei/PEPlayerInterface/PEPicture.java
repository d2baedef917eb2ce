/*
 * Stand-in for the media player SDK's PEPicture (the real SDK is not served by any registry):
 * a picture parameter (visualisation background).
 */
package com.huawei.PEPlayerInterface;

public class PEPicture {
    public byte[] pixel;
    public int size;
    public int pixFormat;
    public int width;
    public int height;
}
