/*
 * Stand-in for the carrier SDK's long-press Runnable of SdkView: it reports a long press on the
 * view it was made for.
 */
package com.cmcc.cmvsdk.main;

class c implements Runnable {
    private final SdkView view;

    c(SdkView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.performLongClick();
    }
}
