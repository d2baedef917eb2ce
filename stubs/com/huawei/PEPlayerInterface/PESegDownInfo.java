/*
 * Stand-in for the media player SDK's PESegDownInfo (the real SDK is not served by any registry):
 * segment download report; the app reads none of its fields.
 */
package com.huawei.PEPlayerInterface;

public class PESegDownInfo {
}
