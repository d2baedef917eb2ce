/*
 * Stand-in for the media player SDK's OnPEPlayerBWSwitchMonitorListener (the real SDK is not served by any registry):
 * the one callback HomeActivity implements.
 */
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerBWSwitchMonitorListener {
    void onPEPlayerBWSwitchMonitor(PEBWSwitchInfo info);
}
