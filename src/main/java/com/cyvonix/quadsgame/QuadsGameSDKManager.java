/*
 * Keeps one lazily created instance that asks for an app id and key for the app's package name
 * through a callback. On success it initializes the DyAdApi SDK with them and, on API 29 and
 * above, starts an OAID lookup whose result is only logged. showGame opens the ad list only once
 * that callback has set the initialized flag; otherwise it logs an error.
 */
package com.cyvonix.quadsgame;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.duoyou.task.openapi.DyAdApi;

import k.a.a.a_2;
import k.a.a.b.b_2;

public class QuadsGameSDKManager {
    public static final String TAG = "QuadsGameSDKManager";

    /**
     * Volatile so that the double-checked lock in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile QuadsGameSDKManager instance;

    public static QuadsGameSDKManager getInstance() {
        if (instance == null) {
            synchronized (QuadsGameSDKManager.class) {
                if (instance == null) {
                    instance = new QuadsGameSDKManager();
                }
            }
        }
        return instance;
    }

    private void initGame(Context context, String appId, String appKey) {
        DyAdApi.getDyAdApi().init(context, appId, appKey);
        // On API 29 and above, load the device identifier library and log the OAID
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                b_2.a(TAG, "Android 9之后设备，加载库资源");
                a_2 helper = new a_2(new a_2.a_3() {
                    @Override
                    public void a(@NonNull String oaid) {
                        b_2.a(TAG, "oaid = " + oaid);
                    }
                });
                helper.b(context);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            b_2.b(TAG, "Android 9之后设备加载库资源失败：" + exception.getMessage());
        }
        b_2.a(TAG, "初始化游戏SDK成功");
    }

    public boolean initialized = false;

    public void init(Context context) {
        new k.a.a.d.a_2().a(context.getPackageName(), new k.a.a.c.a_2() {
            @Override
            public void a(String appId, String appKey) {
                // The flag is set before initGame runs, so showGame is enabled as soon as
                // credentials arrive.
                initialized = true;
                initGame(context, appId, appKey);
            }

            @Override
            public void a(String msg) {
                // Concatenating with "" turns a null message into the text "null" instead of
                // passing null to makeText.
                Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
                b_2.b(TAG, msg);
            }

            @Override
            public void b(String msg) {
                //无需处理
            }
        });
    }

    public void showGame(Context context, String appName) {
        if (initialized) {
            DyAdApi.getDyAdApi().jumpAdList(context, appName, 0);
        } else {
            b_2.b("quads", "quads游戏未初始化成功");
        }
    }

}
