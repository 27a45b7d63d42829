/*
 * Builds a column of six buttons in code, each of which calls one MLSDK operation, and then
 * initialises MLSDK with a listener whose callbacks record turns into short strings. Every
 * lifecycle override calls super first and then forwards the same event to MLSDK, so the SDK sees
 * the activity's events in the platform's order. uid links the listener to pay: a login sets it, a
 * logout clears it, and pay sends it in the extension.
 */
package org.egret.launcher.sysgml;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKListener;
import com.melredor.sdk.MLUserExtraData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 示例游戏：初始化聚合 SDK，转发生命周期，用按钮发起登录、支付、角色上报、注销、切换账号、退出。
 * 收到的结果记日志，并留在 RESULTS 里（如 "result:1:init suc"、"login:<uid>"、"logout"）。
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    /**
     * Static and synchronized, so it is shared by every instance of this activity and by any
     * thread that reads it. record keeps it to at most 50 entries.
     */
    public static final List<String> RESULTS = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Set only by onLoginResult and cleared by onLogout. Before a login, pay sends the extension
     * "uid=null".
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Buttons appear in the order they are added here. Their labels are what tests look up to
        // press them.
        addButton(layout, "登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLSDK.getInstance().login();
            }
        });
        addButton(layout, "支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        addButton(layout, "提交角色", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRole("enterGame");
            }
        });
        addButton(layout, "注销", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLSDK.getInstance().logout();
            }
        });
        addButton(layout, "切换账号", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLSDK.getInstance().switchLogin();
            }
        });
        addButton(layout, "退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLSDK.getInstance().exit();
            }
        });
        setContentView(layout);

        // init is called after setContentView, so the buttons already exist when any SDK callback
        // arrives.
        MLSDK.getInstance().init(this, new MLSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                record("result:" + code + ":" + msg);
            }

            @Override
            public void onLoginResult(String userId, String verifyJson) {
                uid = userId;
                record("login:" + userId);
            }

            @Override
            public void onLogout() {
                uid = null;
                record("logout");
            }
        });
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
    }

    /**
     * Static so the anonymous listener can call it without this activity. The log line and the
     * list entry always match.
     */
    private static void record(String result) {
        Log.i(TAG, result);
        RESULTS.add(result);
        // The cap drops the oldest entry: when the 51st string is added, index 0 is removed and
        // the size goes back to 50.
        if (RESULTS.size() > 50) {
            RESULTS.remove(0);
        }
    }

    /**
     * The order and role fields are fixed; only the extension changes, through uid.
     */
    private void pay() {
        MLPayParams params = new MLPayParams();
        params.setProductId("gem_60");
        params.setProductName("60钻石");
        params.setPrice(600);
        params.setRoleId("r1001");
        params.setRoleName("勇者");
        params.setRoleLevel(10);
        params.setServerId("1");
        params.setServerName("一区");
        params.setVip("1");
        // String concatenation turns a null uid into the text "null" rather than throwing.
        params.setExtension("uid=" + uid);
        MLSDK.getInstance().pay(params);
    }

    /**
     * MLUserExtraData takes every value as a string, so the level is "10", not a number.
     */
    private void submitRole(String eventName) {
        Map<String, String> map = new HashMap<>();
        map.put("eventName", eventName);
        map.put("roleId", "r1001");
        map.put("roleName", "勇者");
        map.put("roleLevel", "10");
        map.put("serverId", "1");
        map.put("serverName", "一区");
        map.put("vipLevel", "1");
        MLUserExtraData data = new MLUserExtraData();
        data.setMapUserExtraData(map);
        MLSDK.getInstance().submitExtraData(data);
    }

    /**
     * super is not called, so the back key never finishes the activity here; MLSDK.exit decides
     * what happens instead.
     */
    @Override
    public void onBackPressed() {
        MLSDK.getInstance().exit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        MLSDK.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MLSDK.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MLSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MLSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MLSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MLSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MLSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
