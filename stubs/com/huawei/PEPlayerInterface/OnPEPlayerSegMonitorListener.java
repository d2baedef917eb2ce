/*
 * Stand-in for the media player SDK's OnPEPlayerSegMonitorListener (the real SDK is not served by any registry):
 * the one callback HomeActivity implements.
 */
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerSegMonitorListener {
    void onPEPlayerSegMonitor(PESegDownInfo info);
}
