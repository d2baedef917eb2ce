/*
 * Stand-in for the carrier SDK's shared Handler (SdkView.handler). Message 0x103, sent by
 * Util.javaShowOrderPage, opens the order page from the context MvSdkJar.init kept.
 */
package com.cmcc.cmvsdk.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class b extends Handler {
    static final int SHOW_ORDER_PAGE = 0x103;

    b() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SHOW_ORDER_PAGE && MvSdkJar.appContext != null) {
            MvSdkJar.appContext.startActivity(new Intent(MvSdkJar.appContext, OrderPageActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
