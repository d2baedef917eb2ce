/*
 * Stand-in for the carrier SDK's order page: a plain activity whose content is an SdkView, the
 * surface the SDK's native engine draws the order form on.
 */
package com.cmcc.cmvsdk.main;

import android.app.Activity;
import android.os.Bundle;

public class OrderPageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SdkView(this));
    }
}
