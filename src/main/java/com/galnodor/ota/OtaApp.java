/*
 * Sets up app-wide state at startup: onCreate stores the application context statically,
 * initializes EasySP with the name data_config, then gets OTACore via getInstance and applies the
 * saved version-check string and connection priority to it. getOtaCore returns null until onCreate
 * has run; the string constants are preference keys, though only two are read here.
 */
package com.galnodor.ota;

import android.app.Application;
import android.content.Context;

import com.galnodor.ota.basic.ActivityManager;
import com.galnodor.ota.utils.EasySP;
import com.galnodor.otalib.ble.OTACore;

public class OtaApp extends Application {
    public static final String FILTER_NULL_FLAG = "filterNullFlag";
    public static final String FILTER_RSSI_FLAG = "filterRssiFlag";
    public static final String FILTER_RSSI_VALUE = "filterRssiValue";
    public static final String CONNECTION_PRIORITY_VALUE = "connectionPriorityValue";
    public static final String VERSION_CHECK = "versionCheck";
    private static OTACore otaCore;
    public static Context context;

    public static OTACore getOtaCore() {
        return otaCore;
    }

    public static ActivityManager getActivityManager(){
      return ActivityManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化SharedPreferences
        OtaApp.context = getApplicationContext();
        // Must come before the EasySP reads below.
        EasySP.init(context, "data_config");

        // 初始化蓝牙连接类
        otaCore = OTACore.getInstance(context);
        otaCore.setSlbVersion(EasySP.getString(VERSION_CHECK, ""));
        otaCore.setConnectionPriority(EasySP.getInt(CONNECTION_PRIORITY_VALUE, 0));
    }
}
