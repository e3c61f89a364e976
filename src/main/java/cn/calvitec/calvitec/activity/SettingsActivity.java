/*
 * Shows eleven on/off rows backed by CalviTecPreference booleans: onCreate reads each key into a
 * map holding an on/off icon and a title, and a SimpleAdapter draws mData into the list. Tapping a
 * row rereads its key with the same default as onCreate, writes the inverse, swaps that row's icon
 * in mData, commits and calls notifyDataSetChanged. A receiver registered in onCreate and removed
 * in onDestroy lets a broadcast close the screen, and onResume reports to CalviTec.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import java.util.Map;

/**
 * Settings screen of boolean toggles kept in the "CalviTecPreference" preferences. Row order built
 * in onCreate must match the position numbers in the click handler, since a row's position is its
 * only link to its key.
 */
public class SettingsActivity extends Activity{
	public ListView listView;
	public SimpleAdapter adapter;
	/**
	 * Row maps in display order, shared with the adapter; editing an entry and then calling
	 * notifyDataSetChanged is how a row's icon changes without rebuilding the list.
	 */
	public List<Map<String,Object>> mData = new ArrayList<Map<String,Object>>();
	
	/**
	 * Closes this screen when the "cn.calvitec.calvitec.finish.activity" broadcast arrives.
	 */
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Logs the intent, then finishes; onDestroy then unregisters this receiver.
			Log.v("SettingsActivity", "onReceive: " + intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the shared CalviTec.startTime to 0 on every creation of this screen.
		CalviTec.startTime = 0;
		// Registered here and unregistered in onDestroy; the pair must stay matched, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));	
		
		// A window feature must be requested before setContentView, and setFeatureInt for the
		// custom title comes after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_fir_settings);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_settings);
		
		ImageView backImageView = (ImageView) findViewById(R.id.settings_titlebar_backbtn_id);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back image only finishes the screen; nothing is written here, since each tap
				// has already committed its change.
				Log.v("SettingsActivity", "mBackImageView onClick");
				finish();
			}
		});
			
		listView = (ListView) findViewById(R.id.settings_lst);
		listView.setVerticalScrollBarEnabled(false);
		listView.setFastScrollEnabled(false);
		
		// Starts from an empty list so the rows built below sit at positions 0 to 10, the numbers
		// the click handler tests.
		mData.clear();
		// mapItem is reused, but each block assigns a fresh HashMap first, so a map already added
		// to mData is never changed by the next block.
		Map<String, Object> mapItem = null;
		SharedPreferences sharedPreferences = null;

		mapItem = new HashMap<String, Object>();
		// Each row shows the on icon when its key is true; isVibrator, isKeepScreenOn and
		// isHighQualityForSmallFile default to true when never written, the later keys to false.
		sharedPreferences = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
		if (sharedPreferences.getBoolean("isVibrator", true)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		// The cast to String holds only for an unstyled string resource; a styled one comes back
		// as a Spanned and the cast would throw.
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text1));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isKeepScreenOn", true)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text8));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isHighQualityForSmallFile", true)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text7));
		mData.add(mapItem);
				
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isHideVoutIcon", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text6));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("ishideAdvanceButton", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text3));
		mData.add(mapItem);
				
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isBatchScan30Files", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text9));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isBatchVoutFiles", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text10));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isSaveBatchPara", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text19));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isHideNoteInfo", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text5));
		mData.add(mapItem);
		
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isSourceModifyTime", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text20));
		mData.add(mapItem);
				

		// built but not added to the list
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isCoverCropInitFull", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text4));
		
		// built but not added to the list
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isHideRmAdImage", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text17));
		
		// Because mapItem was reassigned twice without an add, this isAdDoNotTrace map is the one
		// added below and becomes position 10.
		mapItem = new HashMap<String, Object>();
		if (sharedPreferences.getBoolean("isAdDoNotTrace", false)) {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_on);
		} else {
			mapItem.put("settings_list_icon", R.drawable.btn_check_buttonless_off);
		}
		mapItem.put("settings_list_title", (String) getText(R.string.activity_settings_tv_text14));
		
		mData.add(mapItem);
		
		// Binds each map's icon resource id to the row's ImageView and its title to the TextView
		// in listview_item_settings.
		adapter = new SimpleAdapter(this, mData, R.layout.listview_item_settings,
				new String[] { "settings_list_icon", "settings_list_title" }, 
				new int[] { R.id.settings_list_iv_id, R.id.settings_list_title_tv_id });
		
		// The adapter holds mData itself, which is why the click handler can edit its maps in
		// place.
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// key starts as isVibrator, but every branch that writes assigns its own key
				// first.
				String key = "isVibrator";
				// Prefs are reread on each tap, so the stored value, not the icon in mData,
				// decides the new state.
				final SharedPreferences sharedPreferences = getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
				// One editor per tap; nothing is written unless a branch calls commit.
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Example for position 0: a key never written reads as the default true, so the
				// row turns off and false is stored; the next tap reads false and stores true.
				if (position == 0) {
					key = "isVibrator";
					// This default must equal the one used in onCreate; if it were false here, an
					// unwritten key would show on, yet the first tap would store true and leave
					// the row unchanged.
					if (sharedPreferences.getBoolean(key, true)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					// Each branch returns right after commit and refresh, so exactly one key
					// changes per tap.
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (1 == position) {
					key = "isKeepScreenOn";
					// Same toggle with default true, so an unwritten key shows on and its first
					// tap stores false.
					if (sharedPreferences.getBoolean(key, true)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (2 == position) {
					key = "isHighQualityForSmallFile";
					if (sharedPreferences.getBoolean(key, true)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (3 == position) {
					key = "isHideVoutIcon";
					// From here the default is false, matching onCreate.
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (4 == position) {
					key = "ishideAdvanceButton";
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (5 == position) {
					key = "isBatchScan30Files";
					// isBatchScan30Files defaults to false; the first tap on an unwritten key
					// stores true.
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					// Only this toggle also clears the shared CalviTec.videoGridItems, after the
					// new value is committed.
					CalviTec.videoGridItems = null;
					adapter.notifyDataSetChanged();
					return;
				} else if (6 == position) {
					key = "isBatchVoutFiles";
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (7 == position) {
					key = "isSaveBatchPara";
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (8 == position) {
					key = "isHideNoteInfo";
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (9 == position) {
					key = "isSourceModifyTime";
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else if (10 == position) {
					key = "isAdDoNotTrace";
					if (sharedPreferences.getBoolean(key, false)) {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_off);
						editor.putBoolean(key, false);
					} else {
						mData.get(position).put("settings_list_icon", R.drawable.btn_check_buttonless_on);
						editor.putBoolean(key, true);
					}
					editor.commit();
					adapter.notifyDataSetChanged();
					return;
				} else {
					// Any other position has no key, so the list is only refreshed.
					adapter.notifyDataSetChanged();
					return;
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registerReceiver in onCreate.
		unregisterReceiver(finishReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this activity to CalviTec each time it comes to the front.
		CalviTec.onActivityResumed(this);
	}

}
