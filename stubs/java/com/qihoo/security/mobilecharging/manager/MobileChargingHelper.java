/*
 * Stand-in for the mobile charging ad helper (an ad service, not part of this project): keeps and
 * logs the switch it is given.
 */
package com.qihoo.security.mobilecharging.manager;

import android.util.Log;

public final class MobileChargingHelper {
    private static final MobileChargingHelper sInstance = new MobileChargingHelper();
    private boolean mSwitchOn1DayLater;

    public static MobileChargingHelper getInstance() {
        return sInstance;
    }

    public void setChargeFuncSwitchOn1DayLater(boolean on) {
        mSwitchOn1DayLater = on;
        Log.i("MobileChargingHelper", "charge switch on 1 day later: " + on);
    }
}
