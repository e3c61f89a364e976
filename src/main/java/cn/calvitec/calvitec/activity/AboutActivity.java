/*
 * Shows the app's about screen: name, version and version-code rows, then rows that open documents
 * in WebViewActivity, start an email app or show a filing page. onCreate registers finishReceiver
 * and installs the custom title bar. It then builds items as maps keyed by "about_list_title" and
 * "about_list_right_icon" and binds them to listView through a SimpleAdapter. Row clicks are
 * dispatched by position, so the position numbers follow the order in which rows are appended to
 * items. onDestroy unregisters the receiver registered in onCreate, and onResume reports the
 * activity to CalviTec.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.calvitec.calvitec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends Activity {
    public ListView listView;
    /**
     * Row data for the adapter; each map is one row, and the list order sets the position numbers
     * the click handler tests.
     */
    public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Finishes this screen when a broadcast with action "cn.calvitec.calvitec.finish.activity"
     * arrives, so other code can close it without holding a reference.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("AboutActivity", "onReceive: " + intent);
            AboutActivity.this.finish();
        }
    };

    /**
     * Starts WebViewActivity with the document address in the "HELP_URI" extra and the title in
     * "HELP_TITLE"; the click branches for the privacy, service, SDK, permission and filing rows
     * each go through here.
     */
    public static void openHelp(AboutActivity activity, String uri, String title)
	{
        Intent intent = new Intent(activity, WebViewActivity.class);  
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("HELP_URI",uri);
		intent.putExtra("HELP_TITLE", title);
		activity.startActivity(intent);
	}   
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CalviTec.startTime = 0L;
        // Registration here and unregistration in onDestroy are paired once per instance; removing
        // either side breaks that pairing.
        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

		// Must be requested before setContentView, otherwise the window rejects the feature;
		// setFeatureInt below then supplies the header layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about);

		final Window ulWin = getWindow();
		// The header layout holds common_header_back_img, so the back icon lookup below only finds
		// it after this call.
		ulWin.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.view_header_main);
		
		// 返回图标
		ImageView backImageView = (ImageView) findViewById(R.id.common_header_back_img);

		// 为backImageView设置监听
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("AboutActivity", "mBackImageView onClick");
				AboutActivity.this.finish();
			}
		});
		
		listView = (ListView)findViewById(R.id.listView_about_list);
		
		// Empties items before the rows are appended, so the list holds only the rows built below.
		items.clear();
		Map<String,Object> item1 = new HashMap<String,Object>();
		item1.put("about_list_title", getText(R.string.app_name) + " : " + getText(R.string.app_type) );
		items.add(item1);

		Map<String,Object> item2 = new HashMap<String,Object>();
        String appVersion;
        try {
            // Reads versionName of the named package; if the lookup fails the exception is
            // rethrown unchecked, so onCreate ends in a crash rather than showing the row.
            // String.valueOf turns a null versionName into "null".
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    "cn.calvitec.calvitec", PackageManager.GET_CONFIGURATIONS);
            appVersion = String.valueOf(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AboutActivity", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
		item2.put("about_list_title", getText(R.string.app_versionName) + " : "  + appVersion );
		items.add(item2);

		Map<String,Object> item3 = new HashMap<String,Object>();
        String appVersionCode;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    "cn.calvitec.calvitec", PackageManager.GET_CONFIGURATIONS);
            // versionCode is an int, so String.valueOf gives its decimal text, e.g. 12 becomes
            // "12".
            appVersionCode = String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("AboutActivity", "Could not retrieve package info", e);
            throw new RuntimeException(e);
        }
		item3.put("about_list_title", getText(R.string.app_versionCode) + " : "  + appVersionCode);
		items.add(item3);

		Map<String,Object> item4 = new HashMap<String,Object>();
		item4.put("about_list_title", getText(R.string.company_desc) + " : " + getText(R.string.company_name) );
		
		Map<String,Object> item5 = new HashMap<String,Object>();
		item5.put("about_list_title", getText(R.string.privacy));
		item5.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		items.add(item5);
		
		Map<String,Object> item6 = new HashMap<String,Object>();
		item6.put("about_list_title", getText(R.string.service));
		item6.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		items.add(item6);

		Map<String,Object> item7 = new HashMap<String,Object>();
		item7.put("about_list_title", getText(R.string.third_party_sdk));
		item7.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		items.add(item7);
		
		Map<String,Object> item8 = new HashMap<String,Object>();
		item8.put("about_list_title", getText(R.string.android_permissions));
		item8.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		items.add(item8);

		Map<String,Object> itemSupport = new HashMap<String,Object>();
		itemSupport.put("about_list_title", getText(R.string.contact_support));
		itemSupport.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		items.add(itemSupport);

		Map<String,Object> itemWebsite = new HashMap<String,Object>();
		itemWebsite.put("about_list_title", getText(R.string.official_website));
		itemWebsite.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		
        Map<String,Object> item9 = new HashMap<String,Object>();
		item9.put("about_list_title", getText(R.string.china_beian));
		item9.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);
		items.add(item9);

        Map<String,Object> item10 = new HashMap<String,Object>();
		item10.put("about_list_title", getText(R.string.email));
		item10.put("about_list_right_icon", R.drawable.about_list_nextpage_icon);

		Map<String,Object> item11 = new HashMap<String,Object>();
		// SimpleAdapter binds a null value as an empty string, so this last row, at position 9,
		// shows blank text.
		item11.put("about_list_title", null);
		items.add(item11);

		// Each row's "about_list_title" goes to the text view and "about_list_right_icon" to the
		// image view; the first three rows and the last have no icon entry in their maps.
		SimpleAdapter simpleAdapter = 
				new SimpleAdapter(this,items, 
						R.layout.about_list_item, new String[]{"about_list_title","about_list_right_icon"}, 
						new int[]{R.id.textView_about_list_item_text,R.id.imageView_about_list_item_icon});

		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // Positions follow the add order of items: 0–2 are the name and version rows with
                // no action, 3 privacy, 4 service, 5 SDK list, 6 permissions, 7 support email, 8
                // filing page, 9 the blank row. Example: tapping the fourth row gives position 3
                // and opens the privacy page.
                if (3 == position) {
                    openHelp(AboutActivity.this, "http://www.vendor.example/privacy.html",(String) AboutActivity.this.getText(R.string.privacy));
                } else if (4 == position) {
                    openHelp(AboutActivity.this, "http://www.vendor.example/user_service.html",(String) AboutActivity.this.getText(R.string.service));
				} else if (5 == position) {
                    openHelp(AboutActivity.this, "http://www.vendor.example/third_party_sdk.html",(String) AboutActivity.this.getText(R.string.third_party_sdk));
                } else if (6 == position) {
                    openHelp(AboutActivity.this, "file:///android_asset/permission_cn.html",(String) AboutActivity.this.getText(R.string.android_permissions));
                } else if (7 == position) {
                    // ACTION_SENDTO with a mailto URI hands off to an email app. When none is
                    // installed, startActivity throws ActivityNotFoundException and a long toast
                    // is shown instead.
                    Uri uri = Uri.parse("mailto:support@vendor.example");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        Toast.makeText(getApplicationContext(), getString(R.string.not_found_application), Toast.LENGTH_LONG).show();
                    }
                } else if (8 == position) {
                    openHelp(AboutActivity.this, "file:///android_asset/app_beian.html",(String) AboutActivity.this.getText(R.string.china_beian));                    
				} else if (80 == position) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://www.vendor.example");
                    i.setData(content_url);
                    startActivity(i);
                }
			}
		});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Notifies CalviTec each time this screen is resumed.
		CalviTec.onActivityResumed(this);
	}
}
