package com.calribex.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens outside apps for the SDK's help pages.
 */
public class AppUtilConstants {

    /** Opens a QQ chat with the given number; without QQ it shows the number. */
    public static void QQ(Activity activity, String qq) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "QQ: " + qq, Toast.LENGTH_LONG).show();
        }
    }
}
