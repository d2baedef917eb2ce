/*
 * Stand-in for the media player SDK's PEHttpDownInfo (the real SDK is not served by any registry):
 * HTTP download report; the app reads none of its fields.
 */
package com.huawei.PEPlayerInterface;

public class PEHttpDownInfo {
}
