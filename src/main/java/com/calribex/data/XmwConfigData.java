package com.calribex.data;

/**
 * The SDK's settings from the server's /config answer (buoy, account switching, real-name checks)
 * and the logged-in account.
 */
public class XmwConfigData {
    private static final XmwConfigData INSTANCE = new XmwConfigData();

    /** "1" shows the floating buoy over the game. */
    public String buoy = "0";
    public String changeUser = "1";
    public String deny_xmbpay = "0";
    public String real_name_auth = "0";
    public String force_real_name_auth = "0";
    public boolean isOld = false;
    public String account = "";
    /** The name of the platform's coin, shown on the pay screen. */
    public String coinname = "Coins";

    public static XmwConfigData getInstance() {
        return INSTANCE;
    }
}
