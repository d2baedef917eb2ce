/*
 * Stand-in for the media player SDK's OnPEPlayerHttpMonitorListener (the real SDK is not served by any registry):
 * the one callback HomeActivity implements.
 */
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerHttpMonitorListener {
    void onPEPlayerHttpMonitor(PEHttpDownInfo info);
}
