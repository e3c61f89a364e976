/*
 * Shows a help screen: a list of help topics, each with the same icon, where tapping a row opens a
 * bundled HTML page in WebViewActivity. onCreate builds the row maps in mData, binds them to the
 * ListView through a SimpleAdapter, and maps each clicked position to an asset URL. For some
 * topics, isChineseLocale picks between a _cn and an _en page; the other topics always use the _cn
 * page. The activity also closes itself when it gets the "cn.calvitec.calvitec.finish.activity"
 * broadcast. That receiver is registered in onCreate and unregistered in onDestroy.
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

public class HelpActivity extends Activity {
	public ListView listView;
	/**
	 * Row data for the SimpleAdapter: each map holds a "help_list_icon" drawable id and a
	 * "help_list_title" string. A row's index in this list is the position that onItemClick
	 * receives.
	 */
	public List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * Any broadcast that matches the filter registered in onCreate closes this screen, whatever
	 * its extras hold.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent) {
			Log.d("HelpActivity", "onReceive: " + paramAnonymousIntent);
			HelpActivity.this.finish();
		}
	};

	/**
	 * Passes the page URL to WebViewActivity under the "HELP_URI" extra, using the MAIN action.
	 * The activity argument is only used as the context for starting it.
	 */
	public static void openHelpPage(HelpActivity activity, String paramString) {
		Intent localIntent = new Intent(activity, WebViewActivity.class);
		localIntent.setAction("android.intent.action.MAIN");
		localIntent.putExtra("HELP_URI", paramString);
		activity.startActivity(localIntent);
	}

	/**
	 * Reads only the default Locale and ignores its argument. For example, zh_TW gives language
	 * "zh" and country "tw", which becomes "zh-TW" and returns true. zh_HK stays "zh" and returns
	 * false.
	 */
	public static boolean isChineseLocale(HelpActivity activity) {
		Locale language = Locale.getDefault();
		String string = language.getLanguage();
		String string2 = language.getCountry().toLowerCase();
		if (("zh".equals(string)) && ("cn".equals(string2))) {
			string = "zh-CN";
		} else if (("zh".equals(string)) && ("tw".equals(string2))) {
			string = "zh-TW";
		} else if (("pt".equals(string)) && ("br".equals(string2))) {
			string = "pt-BR";
		} else if (("pt".equals(string)) && ("pt".equals(string2))) {
			string = "pt-PT";
		}
		if ((string != null)
				&& ((string.trim().equals("zh-CN")) || (string.trim().equals("zh-TW")))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// Resets a static field in CalviTec each time this screen is created.
		CalviTec.startTime = 0L;
		// Must stay paired with the unregisterReceiver call in onDestroy. Otherwise Android
		// reports a leaked receiver when the activity is destroyed.
		registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));
		// Android requires requestWindowFeature to be called before setContentView. The custom
		// title layout can only be set after the content view exists, which is why these three
		// calls are in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.help_title);
		((ImageView) findViewById(R.id.help_back2)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.v("HelpActivity", "mBackImageView onClick");
				HelpActivity.this.finish();
			}
		});

		this.listView = ((ListView) findViewById(R.id.help_list_view));
		this.listView.setVerticalScrollBarEnabled(false);
		this.listView.setFastScrollEnabled(false);

		// Begins from an empty list, so the order in which rows are added below decides which
		// position each title gets in onItemClick.
		mData.clear();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("help_list_icon", Integer.valueOf(R.drawable.help_icon));
		map.put("help_list_title", (String) getText(2131689834));
		// The map returned by addAndCreateMap is the one that receives the next title. Each helper
		// call therefore closes off one title and hands over the map for the next one.
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689833));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689846));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689837));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689843));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689831));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689838));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689847));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689854));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689853));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689852));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689851));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689832));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689835));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689849));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689848));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		// this entry is filled but never added to the list
		map.put("help_list_title", (String) getText(2131689836));
		// A new map is started here, and its icon is set by hand because this map does not come
		// from the helper.
		map = new HashMap<String, Object>();
		map.put("help_list_icon", Integer.valueOf(R.drawable.help_icon));
		map.put("help_list_title", (String) getText(2131689844));
		map = ActivityHelper.addAndCreateMap(mData, map, "help_list_icon", R.drawable.help_icon);
		map.put("help_list_title", (String) getText(2131689840));
		// The last map is added with a direct add rather than through the helper, so no extra map
		// is left over afterwards.
		mData.add(map);

		// SimpleAdapter matches the keys to view ids by array index. "help_list_icon" fills
		// R.id.help_list_icon, and "help_list_title" fills R.id.help_list_title.
		SimpleAdapter localSimpleAdapter = new SimpleAdapter(this, mData,
				R.layout.list_help_item,
				new String[] { "help_list_icon", "help_list_title" },
				new int[] { R.id.help_list_icon, R.id.help_list_title });
		this.listView.setAdapter(localSimpleAdapter);

		this.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
						// Positions 0 to 17 each name an asset page. Any other position leaves
						// object null, so the check at the end opens nothing.
						Object object = null;
						if (paramAnonymousInt == 0)
							object = "file:///android_asset/manual_cn.html";
						else if (1 == paramAnonymousInt) {
							// Topics with two language versions check the locale on every click,
							// so a locale change is picked up without rebuilding the list. For
							// example, position 1 in a zh_CN locale opens media_basic_cn.html, and
							// in an en_US locale it opens media_basic_en.html.
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/media_basic_cn.html";
							else
								object = "file:///android_asset/media_basic_en.html";
						} else if (2 == paramAnonymousInt)
							object = "file:///android_asset/quick_mode_cn.html";
						else if (3 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/transcode_cn.html";
							else
								object = "file:///android_asset/transcode_en.html";
						} else if (4 == paramAnonymousInt)
							object = "file:///android_asset/advance_cn.html";
						else if (5 == paramAnonymousInt)
							object = "file:///android_asset/about_test_cn.html";
						else if (6 == paramAnonymousInt)
							object = "file:///android_asset/damon_cn.html";
						else if (7 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/resolution_cn.html";
							else
								object = "file:///android_asset/resolution_en.html";
						} else if (8 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/quality_cn.html";
							else
								object = "file:///android_asset/quality_en.html";
						} else if (9 == paramAnonymousInt)
							object = "file:///android_asset/framerate_cn.html";
						else if (10 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/format_cn.html";
							else
								object = "file:///android_asset/format_en.html";
						} else if (11 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/vcodec_cn.html";
							else
								object = "file:///android_asset/vcodec_en.html";
						} else if (12 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/acodec_cn.html";
							else
								object = "file:///android_asset/acodec_en.html";
						} else if (13 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/bitrate_cn.html";
							else
								object = "file:///android_asset/bitrate_en.html";
						} else if (14 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/share_to_cn.html";
							else
								object = "file:///android_asset/share_to_en.html";
						} else if (15 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/share_from_cn.html";
							else
								object = "file:///android_asset/share_from_en.html";
						} else if (16 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/out_name_cn.html";
							else
								object = "file:///android_asset/out_name_en.html";
						} else if (17 == paramAnonymousInt) {
							if (isChineseLocale(HelpActivity.this))
								object = "file:///android_asset/feedback_cn.html";
							else
								object = "file:///android_asset/feedback_en.html";
						}
						// Skips opening a page for positions that have no matching branch above.
						if (object != null)
							openHelpPage(HelpActivity.this, (String) object);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and removes the receiver registered in onCreate. Once
		// removed, a later finish broadcast no longer reaches this destroyed instance.
		unregisterReceiver(this.finishReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells CalviTec that this activity came to the foreground, on every resume and not only
		// the first.
		CalviTec.onActivityResumed(this);
	}
}
