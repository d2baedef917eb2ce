/*
 * Stand-in for the media player SDK's OnPEPlayerEventListener (the real SDK is not served by any registry):
 * the one callback HomeActivity implements.
 */
package com.huawei.PEPlayerInterface;

public interface OnPEPlayerEventListener {
    void onPEPlayerEvent(int event);
}
