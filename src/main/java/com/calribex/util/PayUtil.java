package com.calribex.util;

import com.calribex.app.lib.XmwR;

/**
 * The pay grid's icon and name sets, chosen by XmwTimeData.paysort. Each set follows paygo's
 * positions: 0 Google Play, Wallet or PayPal (by paysort), 1 PayPal, 2 MOL wallet, 3 MOL card,
 * 4 Codapay.
 */
public class PayUtil {
    private static final int GOOGLE = XmwR.drawable.xmw_pay_google, WALLET = XmwR.drawable.xmw_pay_wallet,
            PAYPAL = XmwR.drawable.xmw_pay_paypal, MOLWALLET = XmwR.drawable.xmw_pay_molwallet,
            MOLCARD = XmwR.drawable.xmw_pay_molcard, CODAPAY = XmwR.drawable.xmw_pay_codapay;

    /** The set in use. */
    public static int[] grid_img;
    public static String[] name;

    /** 1: Google Play and every other payment. */
    public static int[] grid_img1 = {GOOGLE, PAYPAL, MOLWALLET, MOLCARD, CODAPAY};
    public static String[] name1 = {"Google Play", "PayPal", "MOL Wallet", "MOL Card", "Codapay"};
    /** 2: Google Play and PayPal. */
    public static int[] grid_img2 = {GOOGLE, PAYPAL};
    public static String[] name2 = {"Google Play", "PayPal"};
    /** 3: Wallet and every other payment. */
    public static int[] grid_img3 = {WALLET, PAYPAL, MOLWALLET, MOLCARD, CODAPAY};
    public static String[] name3 = {"Wallet", "PayPal", "MOL Wallet", "MOL Card", "Codapay"};
    /** 4: Wallet and PayPal. */
    public static int[] grid_img4 = {WALLET, PAYPAL};
    public static String[] name4 = {"Wallet", "PayPal"};
    /** 5: PayPal only. */
    public static int[] grid_img5 = {PAYPAL};
    public static String[] name5 = {"PayPal"};
    /** 6: Google Play only. */
    public static int[] grid_img6 = {GOOGLE};
    public static String[] name6 = {"Google Play"};
}
