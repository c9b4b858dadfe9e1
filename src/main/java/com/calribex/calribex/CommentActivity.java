/*
 * Shows one user-center section, chosen in load by the "title" extra: the gift pack list, the
 * phone bind or verify form, or otherwise a page of the SDK's web host shown through show. The
 * gift list is fetched from ohost + "/cards" into gifts. Tapping a gift opens GiftDetailActivity
 * with that gift's fields and its row position, and the detail screen reports a claim back through
 * the static instance and onGiftGet. The phone form posts to captcha_codes for a code and then to
 * bindPhone_url; on success it records the number in XmwTimeData and returns 99.
 */
package com.calribex.calribex;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.webview.AccountActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user center's section screen, chosen by the "title" extra ("type" tells the variant): the
 * gift pack list (a gift opens GiftDetailActivity), bind or verify phone (send a code, bind the
 * number, return 99), or the section's page from the SDK's web host. Close returns 100.
 */
public class CommentActivity extends AccountActivity {
    /** The open section screen; GiftDetailActivity reports a claimed gift to it. */
    public static CommentActivity instance;
    /**
     * Gift JSON objects in server order; row i of adapter and index i here always describe the
     * same gift, because refresh rebuilds every row from this list in order.
     */
    private final List<JSONObject> gifts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * Each key is copied into the detail intent as a string extra; optString gives "" when a gift
     * lacks the key, so the extra is never absent.
     */
    private static final String[] GIFT_KEYS = {"id", "title", "all", "resum", "content", "howuse", "is_draw", "url", "time"};

    @Override
    protected void load() {
        // Set before any branch, so GiftDetailActivity can reach this screen even while the list
        // is still loading.
        instance = this;
        String title = getIntent().getStringExtra("title");
        String type = getIntent().getStringExtra("type");
        tv_title.setText(title);
        // Titles are compared with the localized resource strings, so the "title" extra must be
        // exactly one of these texts; the gift and phone checks run before the web page lookup.
        if (title.equals(getString(XmwR.string.xmw_pack))) {
            gifts();
        } else if (title.equals(getString(XmwR.string.xmw_c_binphone_01)) || title.equals(getString(XmwR.string.xmw_verify_phone_number))) {
            phone();
        } else {
            // titles and paths are parallel arrays: entry i of one belongs to entry i of the
            // other, and both email titles map to "users/email".
            int[] titles = {XmwR.string.xmw_news, XmwR.string.xmw_account_bill, XmwR.string.xmw_setting, XmwR.string.xmw_player_services,
                    XmwR.string.xmw_bind_email, XmwR.string.xmw_remove_bind_email, XmwR.string.xmw_reset_login_pwd};
            String[] paths = {"news", "users/bills", "settings", "services", "users/email", "users/email", "users/password"};
            // The fallback: a title matching no entry opens "notices".
            String path = "notices";
            for (int i = 0; i < titles.length; i++) {
                if (title.equals(getString(titles[i]))) {
                    path = paths[i];
                }
            }
            XmwTimeData data = XmwTimeData.getInstance();
            // Example: the xmw_setting title with type "1" gives
            // ".../sdk/v1/settings?access_token=<token>&agent_id=<agent>&type=1".
            show(title, "https://m.sdkhost.example/sdk/v1/" + path + "?access_token=" + data.access_token
                    + "&agent_id=" + data.agent_id + "&type=" + type);
        }
    }

    private void gifts() {
        ListView list = (ListView) findViewById(XmwR.id.xmw_s_list);
        list.setVisibility(View.VISIBLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommentActivity.this, GiftDetailActivity.class);
                for (String key : GIFT_KEYS) {
                    intent.putExtra(key, gifts.get(position).optString(key));
                }
                // Sent along so the detail screen can name this row again in onGiftGet.
                intent.putExtra("position", position);
                // onActivityResult reacts to resultCode 100 only and ignores this request code.
                startActivityForResult(intent, 100);
            }
        });
        ParamsWrapper params = new ParamsWrapper();
        params.put("access_token", XmwTimeData.getInstance().access_token_new);
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        request(true, XmwTimeData.getInstance().ohost + "/cards", params, new Answer() {
            @Override
            public void ok(String content) throws Exception {
                // The answer must be an object whose "data" array holds one object per gift; the
                // gifts are appended in that order and then the rows are redrawn.
                JSONArray array = new JSONObject(content).getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    gifts.add(array.getJSONObject(i));
                }
                refresh();
            }
        });
    }

    /** One row a gift: its title and whether it is received. */
    private void refresh() {
        adapter.clear();
        for (JSONObject gift : gifts) {
            // Example: title "Starter" with is_draw "1" shows "Starter" plus two spaces plus the
            // received text; any other is_draw, missing included, shows the claim text.
            adapter.add(gift.optString("title") + "  "
                    + getString("1".equals(gift.optString("is_draw")) ? XmwR.string.xmw_received : XmwR.string.xmw_claim));
        }
    }

    /** Marks the gift at position received; GiftDetailActivity calls it off the UI thread. */
    public void onGiftGet(final int position, String id) {
        // The adapter and its ListView may only be changed on the UI thread, and this method is
        // called from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Changing the stored object, not just the row, keeps the received state on
                    // every later refresh and in the extras of the next detail screen.
                    gifts.get(position).put("is_draw", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refresh();
            }
        });
    }

    private void phone() {
        findViewById(XmwR.id.xmw_s_form).setVisibility(View.VISIBLE);
        final EditText et_phone = (EditText) findViewById(XmwR.id.xmw_s_et1);
        final EditText et_code = (EditText) findViewById(XmwR.id.xmw_s_et2);
        et_phone.setHint(XmwR.string.xmw_sc_phone);
        et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        et_code.setHint(XmwR.string.xmw_sc_code);
        Button send = (Button) findViewById(XmwR.id.xmw_s_send);
        send.setVisibility(View.VISIBLE);
        send.setText(XmwR.string.xmw_get_code);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParamsWrapper params = new ParamsWrapper();
                params.put("mobile", et_phone.getText().toString().trim());
                params.put("client_id", XmwTimeData.getInstance().OAppId);
                // Parameters are sent in put order, form-encoded; the boolean goes as "false".
                params.put("is_verified", false);
                params.put("type", "xmwSBind");
                params.put("nationcode", "1");
                request(false, XmwTimeData.getInstance().ahost + "/captcha_codes", params, new Answer() {
                    @Override
                    public void ok(String content) {
                        toast(getString(XmwR.string.xmw_code_send_success));
                    }
                });
            }
        });
        Button ok = (Button) findViewById(XmwR.id.xmw_s_ok);
        ok.setText(XmwR.string.xmw_to_bind);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Held as final so the success callback stores exactly the number that was sent,
                // not whatever the field holds later.
                final String mobile = et_phone.getText().toString().trim();
                ParamsWrapper params = new ParamsWrapper();
                params.put("account", XmwTimeData.getInstance().account);
                params.put("mobile", mobile);
                params.put("captcha", et_code.getText().toString().trim());
                request(false, XmwTimeData.getInstance().bindPhone_url, params, new Answer() {
                    @Override
                    public void ok(String content) {
                        // The session now shows a verified, bound phone to the other SDK screens.
                        XmwTimeData.getInstance().mobile = mobile;
                        XmwTimeData.getInstance().is_valid_mobile = "1";
                        // Set before either branch, so the 99 result holds even when the screen
                        // goes on to the reset page.
                        setResult(99);
                        if ("2".equals(getIntent().getStringExtra("type"))) {
                            // Verified before a password reset (type "2"): the reset page follows.
                            getIntent().putExtra("title", getString(XmwR.string.xmw_reset_login_pwd)).putExtra("type", "0");
                            // The form is hidden before load runs again, because the web page
                            // branch does not hide it itself.
                            findViewById(XmwR.id.xmw_s_form).setVisibility(View.GONE);
                            load();
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
    }

    /** The gift detail's close (100) closes this screen too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A close from the gift detail closes this section too and passes the 100 back to the
        // screen that opened it.
        if (resultCode == 100) {
            setResult(100);
            finish();
        }
    }
}
