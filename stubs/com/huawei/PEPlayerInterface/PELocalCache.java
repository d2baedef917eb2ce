/*
 * Stand-in for the media player SDK's PELocalCache (the real SDK is not served by any registry):
 * the local cache parameter.
 */
package com.huawei.PEPlayerInterface;

public class PELocalCache {
    public int cacheTime;
    public String cacheDir;
}
