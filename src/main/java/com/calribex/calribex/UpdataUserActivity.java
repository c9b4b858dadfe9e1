/*
 * Turns the logged-in guest account into a regular account. load builds a name and password form
 * whose button posts both values, with the session's account, token and client id, to ahost +
 * "/users/guest/upgrade". On success the session is switched to the new name and no longer marked
 * as a guest, and the web token is rebuilt. The screen then returns 11 with the credentials;
 * leaving through leave returns 12.
 */
package com.calribex.calribex;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calribex.app.lib.XmwR;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.data.XmwTimeData;
import com.calribex.util.MD5Ecnrypt;
import com.calribex.webview.AccountActivity;

/**
 * Guest upgrade screen: a new account name and password turn the logged-in guest account into a
 * regular one on the server. Success returns 11 with "newUser" and "newPsw"; leaving without it
 * returns 12.
 */
public class UpdataUserActivity extends AccountActivity {

    @Override
    protected void load() {
        tv_title.setText(XmwR.string.xmw_sc_upgrade);
        findViewById(XmwR.id.xmw_s_form).setVisibility(View.VISIBLE);
        final EditText et_name = (EditText) findViewById(XmwR.id.xmw_s_et1);
        final EditText et_psw = (EditText) findViewById(XmwR.id.xmw_s_et2);
        et_name.setHint(XmwR.string.xmw_sc_name);
        et_psw.setHint(XmwR.string.xmw_sc_pwd);
        // Masks the typed password.
        et_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button ok = (Button) findViewById(XmwR.id.xmw_s_ok);
        ok.setText(XmwR.string.xmw_sc_upgrade);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before sending, so " bob " is sent, stored and returned
                // as "bob".
                upgrade(et_name.getText().toString().trim(), et_psw.getText().toString().trim());
            }
        });
    }

    @Override
    protected void leave() {
        // 12 tells the caller that no upgrade took place.
        setResult(12);
        finish();
    }

    private void upgrade(final String name, final String psw) {
        ParamsWrapper params = new ParamsWrapper();
        params.put("account", XmwTimeData.getInstance().account);
        params.put("access_token", XmwTimeData.getInstance().access_token_new);
        params.put("username", name);
        params.put("password", psw);
        params.put("client_id", XmwTimeData.getInstance().OAppId);
        request(false, XmwTimeData.getInstance().ahost + "/users/guest/upgrade", params, new Answer() {
            @Override
            public void ok(String content) {
                // Updated only after the server accepts, so a failed request leaves the guest
                // session as it was.
                XmwTimeData.getInstance().account = name;
                XmwTimeData.getInstance().IS_GUEST = false;
                // The web pages' token, made as the login makes it, now from the new name and password.
                XmwTimeData.getInstance().access_token = name + "_" + MD5Ecnrypt.EncodeMD5Hex(MD5Ecnrypt.EncodeMD5Hex(name)
                        + MD5Ecnrypt.EncodeMD5Hex(psw)) + "_" + XmwTimeData.getInstance().OAppId + "_" + XmwTimeData.getInstance().agent_id;
                toast(getString(XmwR.string.xmw_regist_success));
                Intent data = new Intent();
                data.putExtra("newUser", name);
                // The plain password goes back to the caller, which can use it to log in again
                // with the new account.
                data.putExtra("newPsw", psw);
                setResult(11, data);
                finish();
            }
        });
    }
}
