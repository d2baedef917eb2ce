/*
 * Stand-in for the media player SDK's PEError (the real SDK is not served by any registry):
 * the last error of a player.
 */
package com.huawei.PEPlayerInterface;

public class PEError {
    public int code;
    public String spec;
}
