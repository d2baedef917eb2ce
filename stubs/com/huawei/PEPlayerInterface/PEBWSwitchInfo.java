/*
 * Stand-in for the media player SDK's PEBWSwitchInfo (the real SDK is not served by any registry):
 * bandwidth switch report; the app reads none of its fields.
 */
package com.huawei.PEPlayerInterface;

public class PEBWSwitchInfo {
}
