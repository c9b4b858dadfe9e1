/*
 * Drives the app from a JUnit test method: run opens the launcher intent, alternates each user
 * step with settle, and finally show prints and draws the top screen. An explicit list of
 * ActivityControllers acts as the back stack; its last entry is the top that find, act and show
 * work on, and only open and settle change it. settle is where asynchronous work is caught up: it
 * answers permission requests, starts requested activities, returns results when one finishes, and
 * echoes SDK log lines and toasts. The screen is a fixed 800 by 450 dp landscape configuration.
 */
package com.soltanor.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calribex.control.XmwMatrix;
import com.calribex.model.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import stubserver.Backend;

/**
 * The start command's host: runs the app under Robolectric the way Android does. It starts the
 * manifest's launcher activity, answers the permission prompt as a user who allows it, follows
 * the activities the app opens (handing results back), and prints what the game's callback gets,
 * the texts the screen shows, dialogs and toasts, then writes a PNG of the screen. Only the host's part is here.
 * A user's steps come from -Dsteps, separated by ';': "tap ID", "item ID N", "type ID TEXT",
 * "wait SECONDS", "back", or "pay AMOUNT" (the game's pay call); -Dscreen names the PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
public class AppStart {
    /**
     * Back stack of started activities, oldest first; top() reads the last entry, so it must not
     * be empty when a step runs.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Last toast printed, compared by identity so the same toast is not echoed on every settle
     * round.
     */
    private CharSequence toast;
    /**
     * How many XmwSDK log items have already been scanned; it survives rounds and steps so each
     * matching line is printed once.
     */
    private int logged;
    /**
     * Permission requests already answered, by identity: Robolectric keeps returning the last
     * request, so without this set it would be granted again on every round.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

    @Test
    public void run() throws Exception {
        Backend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent names the manifest's launcher activity, which becomes the first stack
        // entry.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        // With no steps property the split gives one empty string, which is skipped, so the run
        // only settles and shows.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (step.isBlank()) continue;
            System.out.println("> " + step.trim());
            // The limit of 3 keeps the rest of the line whole, so "type name hello world" types
            // "hello world".
            act(step.trim().split(" ", 3));
            settle();
        }
        show();
    }

    private void act(String[] s) throws Exception {
        Activity top = top();
        switch (s[0]) {
            case "tap": find(s[1]).performClick(); break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) find(s[1]);
                int i = Integer.parseInt(s[2]);
                // getChildAt counts visible rows only: position 5 with first visible position 3 is
                // child 2; an off-screen position gives null.
                View row = list.getChildAt(i - list.getFirstVisiblePosition());
                // Prefers the list's item listener, as a real tap does; lacking one, the row's own
                // click runs, and nothing happens if the row is not laid out.
                if (list.getOnItemClickListener() != null) list.performItemClick(row, i, list.getItemIdAtPosition(i));
                else if (row != null) row.performClick();
                break;
            }
            // With no text the field is cleared.
            case "type": ((TextView) find(s[1])).setText(s.length > 2 ? s[2] : ""); break;
            // Advances the main looper's clock, so delayed posts and timers due within that time
            // run.
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(s[1]))); break;
            case "back":
                // A back press needs both the down and the up event for the activity to act on it.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "pay": {
                PayInfo info = new PayInfo();
                info.amount = s[1];
                // The amount goes in as given, and the result goes to the callback the game last
                // registered with XmwMatrix.
                XmwMatrix.getInstance().pay(top, info, XmwMatrix.getInstance().curcallback);
                break;
            }
            default: System.out.println("unknown step " + s[0]);
        }
    }

    private View find(String name) {
        Activity top = top();
        // Ids are looked up by their resource name in the top activity's package.
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, since it covers the activity and may hold a view
        // with the same id.
        View v = d != null && d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
        if (v == null) v = top.getWindow().getDecorView().findViewById(id);
        // Failing loudly names the activity, so a mistyped id or a step on the wrong screen shows
        // up at once.
        if (v == null) throw new IllegalArgumentException("no view " + name + " on " + top.getLocalClassName());
        return v;
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        // An intent without a component, such as a browser link or a settings screen, cannot be
        // built here, so it is only printed.
        if (intent.getComponent() == null) {
            System.out.println("[opens " + intent.getAction() + " " + intent.getData() + "]");
            return;
        }
        // The named class must be an Activity, or asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[starts " + cls.getSimpleName() + "]");
        // Pausing the current top before the new one is set up keeps the lifecycle order Android
        // uses.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        // setup runs create, start, post-create, resume and visible, so the new activity is on
        // screen before the next step.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets background replies reach the main thread, and follows what the app asks of the host. */
    private void settle() throws Exception {
        // Thirty rounds of a 100 ms real sleep and 40 ms of looper time give background threads
        // about three seconds to answer and the main thread 1.2 s of virtual time.
        for (int round = 0; round < 30; round++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            // Iterates over a copy because open and the finishing branch change the stack during
            // the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                Activity a = c.get();
                ShadowActivity sa = shadowOf(a);
                ShadowActivity.PermissionsRequest ask = sa.getLastRequestedPermission();
                // add returns false for a request already answered, so each prompt is allowed
                // exactly once.
                if (ask != null && answered.add(ask)) {
                    System.out.println("[permission prompt " + Arrays.toString(ask.requestedPermissions) + ": Allow]");
                    shadowOf(a.getApplication()).grantPermissions(ask.requestedPermissions);
                    int[] granted = new int[ask.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // Both steps are needed: the grant makes later permission checks pass, and the
                    // callback is what the activity reacts to.
                    a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, granted);
                }
                Intent next;
                while ((next = sa.getNextStartedActivity()) != null) open(next);
                // The last remaining activity is never removed, so top() always has something to
                // return.
                if (a.isFinishing() && stack.size() > 1) {
                    int at = stack.indexOf(c);
                    stack.remove(at);
                    if (at > 0) {
                        ActivityController<? extends Activity> caller = stack.get(at - 1);
                        // The finished activity's result goes to the one below it, as a result
                        // from startActivityForResult would.
                        shadowOf(caller.get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
                        // The caller is resumed only when the finished activity was on top, which
                        // after removal is exactly when at equals size: for a stack A, B with B
                        // finishing, at is 1 and size becomes 1.
                        if (at == stack.size()) caller.resume();
                    }
                    // The finished activity is driven through pause, stop and destroy so its
                    // teardown code runs.
                    c.pause().stop().destroy();
                }
            }
            List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("XmwSDK");
            for (; logged < log.size(); logged++) {
                // Only the SDK's lines beginning "game got" are echoed.
                if (log.get(logged).msg.startsWith("game got")) System.out.println("[" + log.get(logged).msg + "]");
            }
            CharSequence t = ShadowToast.getTextOfLatestToast();
            if (t != null && t != toast) System.out.println("[toast] " + (toast = t));
        }
    }

    private void show() throws Exception {
        Activity top = top();
        System.out.println("=== " + top.getLocalClassName());
        View root = top.getWindow().getDecorView();
        print(root);
        // The decor view must already be laid out, since a bitmap of zero width or height cannot
        // be created.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context owner = d.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            // Dialogs not showing or belonging to another activity are left out; one with no
            // activity owner is still drawn.
            if (!d.isShowing() || owner instanceof Activity && owner != top) continue;
            View dv = d.getWindow().getDecorView();
            System.out.println("=== dialog");
            print(dv);
            WindowManager.LayoutParams lp = d.getWindow().getAttributes();
            Rect at = new Rect();
            // Places the dialog window inside the screen by its gravity and offsets: a centred
            // 400x200 dialog on an 800x450 root lands at left 200, top 125.
            Gravity.apply(lp.gravity, dv.getWidth(), dv.getHeight(), new Rect(0, 0, root.getWidth(), root.getHeight()), lp.x, lp.y, at);
            // Saving and restoring keeps each dialog's translation from shifting the next.
            canvas.save();
            canvas.translate(at.left, at.top);
            dv.draw(canvas);
            canvas.restore();
        }
        String file = System.getProperty("screen", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[screen written to " + file + "]");
    }

    private void print(View v) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) System.out.println("  [web] " + shadowOf((WebView) v).getLastLoadedUrl());
        // Edit fields print their hint in brackets even when empty, so blank inputs show in the
        // listing.
        if (v instanceof EditText) System.out.println("  [" + ((EditText) v).getHint() + "] " + ((EditText) v).getText());
        else if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
