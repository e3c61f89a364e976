/*
 * Shows a help screen as a four-row list, each row an icon and a title, and opens a bundled HTML
 * page in WebViewActivity when a row is tapped. The page URI is passed under the HELP_URI extra.
 * The rows are built as maps whose keys the SimpleAdapter binds to the item layout's icon and
 * title views, and their order fixes the positions the click listener tests. For each row, the
 * page chosen depends on isChineseLocale. A broadcast receiver registered in onCreate and removed
 * in onDestroy lets other components close this screen by sending the shared finish action.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.calvitec.calvitec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditorHelpActivity extends Activity {

    public ListView helpListView;
    /**
     * Row data for the adapter: each map holds an icon resource id under help_list_icon and a
     * title string under help_list_title, the same keys the adapter's from array names.
     */
    public List<Map<String, Object>> helpItems = new ArrayList<Map<String, Object>>();

    /* 接收本Activity应关闭的广播 */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "HelpActivity");
            // Any broadcast with the finish action closes this screen, even when it is not in
            // front, since the receiver stays registered until onDestroy.
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears the shared static start time on CalviTec each time this screen is created, as the
        // format step also does.
        CalviTec.startTime = 0;

        // 注册接收广播
        IntentFilter filter = new IntentFilter("cn.calvitec.calvitec.finish.activity");
        // Registered for the whole life of the activity rather than only while visible; onDestroy
        // must unregister this same receiver object.
        registerReceiver(finishReceiver, filter);

        // The custom-title feature must be requested before setContentView or the framework
        // throws; setFeatureInt afterwards installs the title bar layout.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_help);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.mi_custom_help_title);

        /* 返回按钮 */
        ImageView backImageView = (ImageView)findViewById(R.id.help_back_image_view);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.v("HelpActivity", "mBackImageView onClick");
                finish();
            }
        });

        /* 帮助列表 */
        helpListView = (ListView)findViewById(R.id.help_list_view);
        // 首先去掉右边滚动条（设为不可用）
        helpListView.setVerticalScrollBarEnabled(false);
        // 去掉滚动条的滚动滑块
        helpListView.setFastScrollEnabled(false);
        // 显示列表内容
        helpItems.clear();
        Map<String, Object> itemMap = new HashMap<String, Object>();
        itemMap.put("help_list_icon", R.drawable.cate_operation);
        itemMap.put("help_list_title", (String)getText(R.string.help_video_tutorials_quick_manual));
        // Titles are added in this order so that position 0 is the quick manual, 1 the fragment
        // manual, 2 the fastout diff page and 3 feedback, matching the branches of the click
        // listener.
        itemMap = ActivityHelper.addAndCreateMap(helpItems, itemMap, "help_list_icon", R.drawable.cate_operation);
        itemMap.put("help_list_title", (String)getText(R.string.help_fragment_manual));
        itemMap = ActivityHelper.addAndCreateMap(helpItems, itemMap, "help_list_icon", R.drawable.cate_operation);
        itemMap.put("help_list_title", (String)getText(R.string.help_fastout_diff));
        itemMap = ActivityHelper.addAndCreateMap(helpItems, itemMap, "help_list_icon", R.drawable.cate_operation);
        itemMap.put("help_list_title", (String)getText(R.string.help_feedback));
        // The last map is added directly, completing the four rows the click listener expects.
        helpItems.add(itemMap);
        // The from and to arrays pair up by index: the icon resource id goes to the row's icon
        // view and the title string to its title view.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, helpItems, R.layout.mi_help_list_item,
                new String[]{"help_list_icon", "help_list_title"},
                new int[]{R.id.help_list_item_icon, R.id.help_list_item_title});
        helpListView.setAdapter(simpleAdapter);
        helpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the row index in helpItems; a position beyond 3 opens nothing.
                if (0 == position) {
                    // 快速入门
                    if (isChineseLocale(EditorHelpActivity.this)) {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/quick_manual_cn.html");
                    } else {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/quick_manual_cn.html");
                    }
                } else if (1 == position) {
                    // 素材列表页说明
                    if (isChineseLocale(EditorHelpActivity.this)) {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/fragment_manual_cn.html");
                    } else {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/fragment_manual_cn.html");
                    }
                } else if (2 == position) {
                    // 快速切与切换的区别
                    if (isChineseLocale(EditorHelpActivity.this)) {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/fastout_diff_cn.html");
                    } else {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/fastout_diff_cn.html");
                    }
                } else if (3 == position) {
                    // 问题反馈
                    if (isChineseLocale(EditorHelpActivity.this)) {
                        // Outside a zh-CN or zh-TW locale, the English feedback page is opened
                        // instead.
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/feedback_cn.html");
                    } else {
                        openHelpPage(EditorHelpActivity.this, "file:///android_asset/feedback_en.html");
                    }
                }
            }
        });

    }

    /**
     * Builds a language tag from the default locale and returns true only for zh-CN or zh-TW. The
     * country is lower-cased before comparing, so the usual upper-case country codes still match.
     * For example, zh_TW gives zh-TW and true; zh_HK stays zh and gives false; pt_BR becomes pt-BR
     * but still gives false.
     */
    public static boolean isChineseLocale(EditorHelpActivity activity) {
        Locale locale = Locale.getDefault();
        String s = locale.getLanguage();
        String country;
        if ("zh".equals(s)) {
            country = locale.getCountry().toLowerCase();
            if ("cn".equals(country)) {
                s = "zh-CN";
            } else if ("tw".equals(country)) {
                s = "zh-TW";
            }
        } else if ("pt".equals(s)) {
            country = locale.getCountry().toLowerCase();
            if ("br".equals(country)) {
                s = "pt-BR";
            } else if ("pt".equals(country)) {
                s = "pt-PT";
            }
        }
        if (s == null || ! (s.trim().equals("zh-CN") || s.trim().equals("zh-TW"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The target activity must read the same HELP_URI key to know which page to load.
     */
    public static void openHelpPage(EditorHelpActivity activity, String helpUri) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("HELP_URI", helpUri);
        activity.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate; leaving it out leaks the receiver when the
        // activity is destroyed.
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports every return to the foreground to CalviTec, including the first showing after
        // onCreate.
        CalviTec.onActivityResumed(this);
    }
}
