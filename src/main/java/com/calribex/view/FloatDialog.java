/*
 * Builds a small borderless dialog that holds only the app's icon. It is pinned to the left edge
 * and centred vertically, and a tap on it opens XmwUserCenterActivity. Touches outside the icon
 * still reach the window below.
 */
package com.calribex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calribex.app.lib.XmwR;
import com.calribex.calribex.XmwUserCenterActivity;

/**
 * The floating buoy over the game: the app's icon at the left edge. Touches elsewhere go on to
 * the game; a tap on the buoy opens the user center.
 */
public class FloatDialog extends Dialog {

    public FloatDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView buoy = new ImageView(context);
        buoy.setId(XmwR.id.xmw_buoy);
        buoy.setImageResource(context.getApplicationInfo().icon);
        // This is 48 dp in pixels, for example 96 at density 2.0, and it is used as both the width
        // and the height of the window.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        buoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, XmwUserCenterActivity.class));
            }
        });
        setContentView(buoy);
        // Outside taps and Back cannot dismiss the buoy, so it stays until code dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        // A fully transparent background leaves only the icon visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(size, size);
        window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // NOT_TOUCH_MODAL passes touches outside the window to the window behind, and
        // NOT_FOCUSABLE leaves key input and the keyboard with the game.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
