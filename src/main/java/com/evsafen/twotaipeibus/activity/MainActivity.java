/*
 * Main screen whose behavior all comes from JieBusMainActivity; its initView override only calls
 * the superclass version.
 */
package com.evsafen.twotaipeibus.activity;

import com.evsafen.bus.activity.JieBusMainActivity;
import com.evsafen.ui.util.JiePassObject;

public class MainActivity extends JieBusMainActivity {
    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
    }
}
