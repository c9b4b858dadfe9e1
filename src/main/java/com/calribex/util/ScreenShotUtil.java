package com.calribex.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture of a new guest account (name and password) to the pictures folder on external
 * storage, so the player can find it later.
 */
public class ScreenShotUtil {
    private final Activity activity;

    public ScreenShotUtil(Activity activity) {
        this.activity = activity;
    }

    /** Draws the name and password and writes Pictures/xmwan_<name>.png. */
    public void createRegistView(String name, String pass) throws IOException {
        float d = activity.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap((int) (320 * d), (int) (120 * d), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18 * d);
        canvas.drawText("Account: " + name, 16 * d, 48 * d, paint);
        canvas.drawText("Password: " + pass, 16 * d, 88 * d, paint);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "xmwan_" + name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
