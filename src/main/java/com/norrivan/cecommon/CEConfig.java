package com.norrivan.cecommon;

import com.norrivan.cecommon.storage.CEStorage;

/**
 * Server address and terms page, read from res/values/ce_config.xml; each user keeps the values
 * that were in force when the user first logged in on this device.
 */
public class CEConfig {
    public static boolean c_IsInternational = true;
    public static String c_ServerUrl;
    public static String c_TermUrl;

    /**
     * The part of the configuration that CEStorage keeps per user.
     */
    public static class CEConfigSaveableData {
        public String ServerUrl;
        public String TermUrl;
    }

    static {
        reloadFromConfigResource();
    }

    public static void reloadFromConfigResource() {
        c_ServerUrl = DatingAppApplication.getAppContext().getString(R.string.ce_config_server_url);
        c_TermUrl = DatingAppApplication.getAppContext().getString(R.string.ce_config_term_url);
    }

    public static void reloadForUser(long userId) {
        reloadFromConfigResource();
        CEConfigSaveableData data = CEStorage.inst().getCEConfigData(userId);
        if (data == null) {
            data = new CEConfigSaveableData();
            data.ServerUrl = c_ServerUrl;
            data.TermUrl = c_TermUrl;
            CEStorage.inst().saveCEConfigData(data, userId);
        }
        c_ServerUrl = data.ServerUrl;
        c_TermUrl = data.TermUrl;
    }
}
