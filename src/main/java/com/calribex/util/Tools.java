package com.calribex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.widget.ImageView;

import com.calribex.data.XmwTimeData;
import com.calribex.model.PayInfo;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers of the SDK: click guard, clipboard, image loading, device MAC, order time and
 * sign, installed-app check.
 */
public class Tools {
    private static long lastClick = Long.MIN_VALUE / 2;

    /**
     * True when the last accepted tap was less than ms ago (the tap is then ignored); otherwise the
     * tap is accepted and its time kept (also when the clock is behind it, as a test's reset clock
     * is). control.Tools.isFastClick() uses this with 1000.
     */
    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.uptimeMillis();
        if (now >= lastClick && now - lastClick < ms) {
            return true;
        }
        lastClick = now;
        return false;
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Loads the image at url on a worker thread and puts it into view; a failure leaves view as it is. */
    public static void setUrlImg(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** True for null, blank or "null". */
    public static boolean isNullString(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s);
    }

    /** The Wi-Fi MAC address, or "02:00:00:00:00:00" when the system does not give it. */
    public static String getMac() {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /** The oauth_token parameter of url, or "" when it has none. */
    public static String getURloauth_token(String url) {
        int i = url.indexOf("oauth_token=");
        if (i < 0) {
            return "";
        }
        String v = url.substring(i + "oauth_token=".length());
        int end = v.indexOf('&');
        return end < 0 ? v : v.substring(0, end);
    }

    /** The order timestamp: seconds since 1970. */
    public static String GetTimeNew() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Now, in the tracking format, e.g. "2024-05-01T12:00:00Z+0000". */
    public static String GetTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z", Locale.US).format(new Date());
    }

    /**
     * The order's sign: MD5 hex of "account=..&amount=..&client_id=..&payment=..&timestamp=.."
     * (a coin payment, isPanda, signs the same fields).
     */
    public static String signorder(PayInfo info, boolean isPanda, String timestamp) {
        XmwTimeData data = XmwTimeData.getInstance();
        return MD5Ecnrypt.EncodeMD5Hex("account=" + data.account + "&amount=" + info.amount + "&client_id=" + data.OAppId
                + "&payment=" + info.payment + "&timestamp=" + timestamp);
    }

    public static boolean hasApplication(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
