/*
 * Lists the videos in MediaStore's external collection as a checkable grid, so the user can pick
 * several for a batch. GridviewThumbnailTask queries them in the chosen sort order and builds one
 * map per video with path, duration, size, URI, thumbnail and check flag. It hands each map to the
 * UI thread, where it is appended to mGridItems, and posts messages to mHandler, which builds the
 * adapter after six items, refreshes it every further six and hides the spinner at the end.
 * Picking a sort clears the list and starts a new task, and a finish broadcast closes the screen
 * from elsewhere.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MediaItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of device videos for multi-selection. The checked paths go back with result code 31416, and
 * scanned items are cached in CalviTec.videoGridItems so reopening skips the scan.
 */
public class VideoListActivity extends Activity {

  public final static int UNUSED_INDEX = 0;
  /**
   * Live backing list of the SimpleAdapter. Each map holds gridview_file_url, gridview_duration,
   * gridview_file_size, gridview_file_uri, gridview_checkbox and, when one was found,
   * gridview_thumb_nail.
   */
  public List<Map<String, Object>> mGridItems = new ArrayList<Map<String, Object>>();
  public GridView mGridView;
  public SimpleAdapter mAdapter;
  // 0: 初始, 1: 加载中, 2: 加载完成
  public int mLoadState = 0;
  /**
   * Set when a sort is asked for during a scan, or when the activity is destroyed. The scan loop
   * then stops at its next video, and onPostExecute skips caching and clears the flag.
   */
  public boolean mLoadCancelled = false;
  // 0: 按时间排序, 1: 按大小排序
  public int mSortType = 0;
  /**
   * Flipped when the current sort is chosen again. Its effect on the query depends on the sort
   * type, as the sortOrder choice in doInBackground shows.
   */
  public boolean mSortAscending = true;
  /**
   * Result of the latest MediaStore query, written on the background thread just before the item
   * loop reads it.
   */
  public List<MediaItem2> mVideos;
  
  // 顶部View
  public ImageView mBackImageView;
  public ImageView mMoreImageView;
  public ImageView mOrderImageView;
  
  // 加载提示
  public ProgressBar mProgressBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      CalviTec.startTime = 0;
      
      // register broadcast receiver
  		registerReceiver(mFinishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

      // set content view
      requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      // requestWindowFeature, called just above, must run before setContentView, and the custom
      // title layout can only be set after it.
      setContentView(R.layout.activity_video_list);
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_video_list_title);
      
      // A fresh activity starts idle and uncancelled, whatever an earlier instance left behind.
      mLoadState = 0;
			mLoadCancelled = false;
			
			// 顶部View
      mBackImageView = (ImageView) findViewById(R.id.back_image_view);
      mMoreImageView = (ImageView) findViewById(R.id.more_image_view);
      mOrderImageView = (ImageView) findViewById(R.id.order_image_view);
      
      mBackImageView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	Log.v("VideoListActivity", "mBackImageView onClick");
        	VideoListActivity.this.finish();
        }
      });
      
      mMoreImageView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	Log.v("VideoListActivity", "mMoreImageView onClick");
        	new RightPopWindow(VideoListActivity.this, mMoreImageView).showPopup();
        }
      });

      mOrderImageView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	Log.v("VideoListActivity", "mOrderImageView onClick");
        	// A new popup and listener are built on every tap of the order icon.
        	SortPopWindow sortPopWindow = new SortPopWindow(VideoListActivity.this, mOrderImageView);
        	AdSortListener sortListener = new AdSortListener() {
      		
      		@Override
      		public void onAdNext(int position) {
      			
      		}
      		
      		@Override
          public void onSelectSort(int index) {
      			// While a scan runs, the sort is refused with a toast and the running scan is told
      			// to stop. The user has to choose the sort again once loading has ended.
      			if (mLoadState == 1) {
      				Toast toast = Toast.makeText(getApplicationContext(), VideoListActivity.this.getString(R.string.loading_warning), Toast.LENGTH_SHORT);
	        		  toast.setGravity(Gravity.TOP, 0, 150);
	            	toast.show();
	            	mLoadCancelled = true;
      			}
      			else if (mSortType == index) {
              // Choosing the active sort again only reverses its direction, then rescans from an
              // empty list.
              mSortAscending = !mSortAscending;
              mGridItems.clear();
              new GridviewThumbnailTask().execute();
            } 
            else if (index == 0) {
              // Switching the sort type always resets the direction flag to true.
              mSortType = 0;
              mSortAscending = true;
              mGridItems.clear();
              new GridviewThumbnailTask().execute();
            }
            else if (index == 1) {
              mSortType = 1;
              mSortAscending = true;
              mGridItems.clear();
              new GridviewThumbnailTask().execute();
            }
          }
        };
        	// 显示排序弹窗
        	View contentView = LayoutInflater.from(sortPopWindow.context).inflate(R.layout.popup_sort, null);
        	// The final true makes the popup focusable, so it takes key and touch focus while
        	// shown.
        	sortPopWindow.popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
        	    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        	sortPopWindow.popup.setContentView(contentView);
        	sortPopWindow.popup.setTouchable(true);
        	sortPopWindow.popup.setOutsideTouchable(true);
        	TextView firstSortView = (TextView) ActivityUtil.setPopupBackgroundAndFind(sortPopWindow.popup, contentView, R.id.popup_sort_first);
        	TextView secondSortView = (TextView) contentView.findViewById(R.id.popup_sort_second);
        	// Both entries share one sortListener, so onSelectSort alone decides what a tap does.
        	firstSortView.setOnClickListener(new SortByTimeListener(sortPopWindow, sortListener));
        	secondSortView.setOnClickListener(new SortBySizeListener(sortPopWindow, sortListener));
        	// Shown directly below the order icon, with no offset.
        	sortPopWindow.popup.showAsDropDown(sortPopWindow.anchor, 0, 0);
      }
      });

      // 尾部Button
      Button mResetButton = (Button) findViewById(R.id.reset_button);
      Button mConfirmButton = (Button) findViewById(R.id.confirm_button);
      
      mResetButton.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
        	Log.v("VideoListActivity", "mResetButton onClick");
        	// Only items that carry a path are unchecked. The adapter, when present, then redraws
        	// every cell.
        	for (int i = 0; i < mGridItems.size(); i++) {
        		Map<String, Object> item = mGridItems.get(i);
        		if (item.get("gridview_file_url") != null) {
        			item.put("gridview_checkbox", false);
        			mGridItems.set(i, item);
        		}
        	}
          // mAdapter stays null until message 1, onPostExecute or the cached path builds it, so
          // before then there is nothing to redraw.
          if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
          }
        }
      });
      mConfirmButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        	Log.v("VideoListActivity", "mConfirmButton onClick");
        	ArrayList<String> batchedVideoList = new ArrayList<String>();
        	for (int i = 0; i < mGridItems.size(); i++) {
        		Map<String, Object> item = mGridItems.get(i);
        		// Collects checked items with a path in grid order. The Boolean cast unboxes the
        		// value, so every item must carry gridview_checkbox, which the scan always sets.
        		if ((Boolean) item.get("gridview_checkbox") && (item.get("gridview_file_url") != null)) {
        			batchedVideoList.add((String) item.get("gridview_file_url"));
        		}
        	}
        	Log.v("VideoListActivity", "batchedVideoList size is " + batchedVideoList.size());
        	if (batchedVideoList.size() > 0) {
        		// Confirming mid-scan caches the list here, because finishing leads to onDestroy,
        		// which cancels the scan, and onPostExecute does not cache a cancelled scan. The
        		// cache then refers to this same list object.
        		if (mLoadState == 1 && mGridItems.size() > 0) {
      				// 缓存当前已加载的列表
      				CalviTec.videoGridItems = mGridItems;
      			}
        		Intent data = new Intent();
          	data.putStringArrayListExtra("cn.calvitec.calvitec.batchedVideoList", batchedVideoList);
          	VideoListActivity.this.setResult(31416, data);
          	VideoListActivity.this.finish();
        	} else {
        		// With nothing checked, the screen stays open and only a toast is shown.
        		Toast.makeText(getApplicationContext(), VideoListActivity.this.getString(R.string.batched_videolist_is_null), Toast.LENGTH_SHORT).show();
        	}
        }
      });
      
      // 列表View
      mGridView = (GridView) findViewById(R.id.grid_view);
      
      // register OnItemClick listener
      mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes mGridItems directly, because the adapter is built on that
					// very list.
					Map<String, Object> item = mGridItems.get(position);
					if (item.get("gridview_file_url") == null) return;
					// Toggles the flag in place. The redraw below shows the new state.
					item.put("gridview_checkbox", !((Boolean) item.get("gridview_checkbox")));
 					mGridItems.set(position, item);
 		    	if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
          }
				}
      });

      // 加载数据
      mGridItems.clear();
      // The cache is null until a scan finishes uncancelled or a confirm caches a partial list.
      // addAll copies references to the maps, so check states set here also change the cached maps
      // and carry over to later openings.
      if (CalviTec.videoGridItems == null) {
      	// 空缺全局变量
      	new GridviewThumbnailTask().execute();
      } else {
      	// 不需刷新，直接使用时缓存的数据
      	mGridItems.addAll(CalviTec.videoGridItems);
      	setupAdapter();
      }
      
    }

	/**
	 * Finishes this screen whenever the cn.calvitec.calvitec.finish.activity action is broadcast.
	 * It is registered in onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver mFinishReceiver =  new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("VideoListActivity","onReceive: " + intent);
			
			VideoListActivity.this.finish();
		}
		
	};

  /**
   * Runs the MediaStore scan off the UI thread. It returns whether message 1 already built the
   * adapter during the scan, which tells onPostExecute whether to refresh the adapter or create
   * it.
   */
  @SuppressWarnings("unused")
  public class GridviewThumbnailTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "VideoListActivity";
    private static final boolean DEBUG = true;

    @Override
    public void onPreExecute() {
      // State 1 makes sort requests refuse and cancel, and makes confirm cache the partial list.
      mLoadState = 1;
      Log.d(TAG, "onPreExecute()");
      // The progress bar is looked up on the first run and reused by later tasks.
      if (mProgressBar == null) {
      	mProgressBar = (ProgressBar) VideoListActivity.this.findViewById(R.id.gridview_progressbar);
      }
      mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public Boolean doInBackground(Void... params) {
    	// The sort settings are read once, so changes made during the scan do not affect this
    	// query.
    	int sortType = mSortType;
      boolean sortAscending = mSortAscending;
      
      // query all videos
      final ArrayList<MediaItem2> videos = new ArrayList<MediaItem2>();
      
      final String[] thumbColumns = new String[] { MediaStore.Video.Thumbnails.DATA,
          MediaStore.Video.Thumbnails.VIDEO_ID };
      final String[] mediaColumns = new String[] { MediaStore.Video.Media._ID,
          MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED};
      // For the time sort, a true flag gives newest first and false gives oldest first. For the
      // size sort, true gives largest first. Example: choosing size once yields SIZE DESC, and
      // choosing it again yields SIZE ASC. Any other sortType keeps DATE_MODIFIED DESC.
      String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
      if (sortType == 0) {
      	if (!sortAscending) {
      		sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " ASC";
      	}
      	else {
      		sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
      	}
      }
      else if (sortType == 1) {
      	if (sortAscending) {
      		sortOrder = MediaStore.Video.Media.SIZE + " DESC";
      	}
      	else {
      		sortOrder = MediaStore.Video.Media.SIZE + " ASC";
      	}
      }
      
      // There is no selection, so every external video row is returned in sortOrder. A null or
      // empty cursor leaves videos empty and the grid blank.
      Cursor cursor = VideoListActivity.this.getContentResolver().query(
          MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, sortOrder);
      if (cursor != null && cursor.moveToFirst()) {
        do {
          int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
          Uri videoUri = ContentUris.withAppendedId(
              MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);

          // fall back to the URI path when DATA is missing
          String videoPath;
          videoPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
          if (videoPath == null) {
              videoPath = videoUri.getPath();
          }
          
   // Set File Size
          long videoSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
          // Set Duration
          int videoDuration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
          
          // Rows whose path is empty are dropped before a MediaItem2 is made.
          if (videoPath != null && videoPath.length() > 0) {
            
            // Test for thumbnails
              Cursor thumbCursor = VideoListActivity.this.getContentResolver().query(
                      android.provider.MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns,
                      MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
              
            MediaItem2 video = new MediaItem2();
            // video.type holds the duration
              video.index = videoId;
            video.type = videoDuration;
              
            // Set File Size
              video.duration = videoSize;

              video.name = videoPath;
              video.uri = videoUri;
            videos.add(video);
              if (thumbCursor != null && thumbCursor.moveToFirst()) {
                  thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
              }
              if (thumbCursor != null) {
                  thumbCursor.close();
              }
          }
        } while (cursor.moveToNext());
      }
      if (cursor != null) {
        cursor.close();
      }
      // mVideos is assigned from this thread, so a later task run replaces it.
      mVideos = videos;
      
      // load file list
      boolean displayedInBackground = false;
      if (mVideos != null) {
        SharedPreferences prefs = VideoListActivity.this.getSharedPreferences(
            "CalviTecPreference", Context.MODE_PRIVATE);
        // Both flags come from the CalviTecPreference file and default to false.
        // isBatchScan30Files caps the grid at 30 counted videos, and isBatchVoutFiles allows paths
        // containing cn.calvitec/vout.
        boolean scanBatchFiles = prefs.getBoolean(
            "isBatchScan30Files", false);
        boolean voutBatchFiles = prefs.getBoolean(
            "isBatchVoutFiles", false);
    	  
    	  // Counts videos that passed the filters, not rows read. The 30 cap and the messages
    	  // every six are measured against it.
    	  int fileCount = 0;
    	  for (MediaItem2 video : mVideos) {
    		  if (mLoadCancelled) break;
	    	  if (scanBatchFiles && fileCount >= 30) break;
	    	  
	    	  // The count is checked before the current video is counted. Example: with 14
	    	  // listable videos, message 1 goes out on reaching the 7th (6 posted) and message 2
	    	  // on reaching the 13th (12 posted). The last two items then appear through
	    	  // onPostExecute's refresh.
	    	  if (fileCount == 6) {
	    		  Message message = new Message();
          		message.what = 1;
          		mHandler.sendMessage(message);
          	
          		displayedInBackground = true;
	    	  } else if (fileCount > 6 && fileCount % 6 == 0){
	    		  Message message = new Message();
	          message.what = 2;
	          mHandler.sendMessage(message);
	    	  }
	    	  
	    	// Set File URL and File Batch Checkbox into the lists
	    	  if (video.name != null && video.type > 0) {
	    		  Log.v(TAG, "video.getPath() is " + video.name);
	    		  // Files under cn.calvitec/vout are skipped unless isBatchVoutFiles is set.
	    		  if (voutBatchFiles || !video.name.contains("cn.calvitec/vout")) {
		    		  fileCount++;
		    		  
		    		  Map<String, Object> item = new HashMap<String, Object>();
			        item.put("gridview_file_url", video.name);
			        item.put("gridview_duration", video.type);
			        item.put("gridview_file_size", FileUtil.formatFileSize(video.duration));
			        item.put("gridview_file_uri", video.uri);
			        
			        // get thumbnail
			        boolean isNotLoadThumbnailException = true;
			        // MediaStore's mini thumbnail is tried first. Only when it gives null is a
			        // frame decoded from the file itself.
			        Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
			            getContentResolver(), video.index, MediaStore.Video.Thumbnails.MINI_KIND, null);
			        if (bitmap != null) {
			            item.put("gridview_thumb_nail", bitmap);
			        } else {
			        	// 从视频第一帧取缩略图
			        	Bitmap bitmap2 = null;
			        	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			        	try {
			        		retriever.setDataSource(video.name);
			        		// Takes the frame nearest to time 0. A file the retriever cannot open
			        		// throws, leaving bitmap2 null.
			        		bitmap2 = retriever.getFrameAtTime(0L, MediaMetadataRetriever.OPTION_CLOSEST);
			        	} catch (IllegalArgumentException e) {
			        		e.printStackTrace();
			        	} catch (RuntimeException e) {
			        		e.printStackTrace();
			        	} finally {
			        		try {
			        			// Release sits in finally so the native retriever is freed on both
			        			// success and failure.
			        			retriever.release();
			        		} catch (Exception e) {
			        			e.printStackTrace();
			        		}
			        	}
			        	// An item with no bitmap from either source is not added at all, yet it
			        	// has already been counted in fileCount.
			        	if (bitmap2 == null) {
			        		isNotLoadThumbnailException = false;
			        	} else {
			        		item.put("gridview_thumb_nail", bitmap2);
			        	}
			        }

			        // set default check state
			        item.put("gridview_checkbox", false);

			        // append item to the list
			        // Added on the UI thread, which reads the list through the adapter; the post keeps
			        // its order with messages 1 and 2.
			        if (isNotLoadThumbnailException) {
			        	runOnUiThread(() -> mGridItems.add(item));
			        }
	    		  }
	    	  }
    	  }
    	  
  	    // ok, finish here
        Message message = new Message();
        // Message 3 only hides the spinner. The final adapter refresh happens in onPostExecute.
        message.what = 3;
        mHandler.sendMessage(message);
      }

      return displayedInBackground;
    }

    @Override
    public void onPostExecute(Boolean displayedInBackground) {
      Log.v(TAG, "displayedInBackground is " + displayedInBackground);
      
      // 将浏览扫描结果放入全局变量
      // A cancelled scan's partial list is not cached, so the next open scans again.
      if (!mLoadCancelled) CalviTec.videoGridItems = mGridItems;
      
      // onPostExecute arrives through the main looper after the adds posted during the scan, so
      // the list is complete here.
      try {
      	if (mProgressBar != null) {
      		mProgressBar.setVisibility(View.INVISIBLE);
        }
      } catch (IllegalArgumentException iae) {
      	// 忽略
      }
      
        // If the adapter was built mid-scan, a refresh shows the items added since the last
        // message. Otherwise the adapter is built now over the whole list.
        if (displayedInBackground) {
          if (mAdapter != null) {
        	  // 更新剩余列表列表
          	mAdapter.notifyDataSetChanged();
          }
        } else {
        	// 设置全部列表
        	setupAdapter();
        }
      // Reset last, so sort requests are accepted again and any cancel flag left by a refused sort
      // is cleared.
      mLoadState = 2;
      mLoadCancelled = false;
      
    }
  }

  /**
   * Created with the activity on the main thread, so messages sent from doInBackground are handled
   * on the UI thread: 1 builds the adapter, 2 refreshes it and 3 hides the spinner.
   */
  public Handler mHandler = new Handler(new Handler.Callback() {
      
      @Override
      public boolean handleMessage(Message msg) {
          switch (msg.what) {
              case 1:
            		  // 设置列表
            		  setupAdapter();
                  break;
              case 2:
                  if (mAdapter != null) {
                	  // 更新列表
                      mAdapter.notifyDataSetChanged();
                  }
                  break;
              case 3:
            	  // 背景静默加载结束，停止动画效果
            	  try {
                  	if (mProgressBar != null) {
                  		mProgressBar.setVisibility(View.INVISIBLE);
                    }
                  } catch (IllegalArgumentException iae) {
                  	// 忽略
                  }
                  break;
          }
          return false;
      }
  });
    
    /**
     * Builds a new SimpleAdapter over the live mGridItems list, so later additions only need
     * notifyDataSetChanged. Calling this again replaces the grid's adapter. Each cell binds the
     * thumbnail, check state and formatted size.
     */
    public final void setupAdapter() {
      // Setup the adapter
        mAdapter = new SimpleAdapter(VideoListActivity.this, mGridItems,
                R.layout.grid_item, new String[] {
            		"gridview_thumb_nail",
                    "gridview_checkbox",
                    "gridview_file_size" }, new int[] {
                	R.id.gridview_thumb_nail,
                    R.id.gridview_checkbox,
                    R.id.gridview_file_size

        });
        mAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                // SimpleAdapter's default binding does not accept a Bitmap for an ImageView, so
                // bitmaps are set here. Returning false leaves the Boolean check state and the
                // size text to the default binding.
                if ((view instanceof ImageView) && (data instanceof Bitmap)) {
                    ImageView imageView = (ImageView) view;
                    Bitmap bm = (Bitmap) data;
                    imageView.setImageBitmap(bm);
                    return true;
                }
                return false;
            }
        });
        mGridView.setAdapter(mAdapter);
    }
    
    @Override
  public void onDestroy() {
    // Set before teardown, so a running scan stops at its next video and its partial list is not
    // cached by onPostExecute.
    mLoadCancelled = true;
    
      super.onDestroy();
      
      unregisterReceiver(mFinishReceiver);
  }

    @Override 
    public void onPause() { 
        super.onPause(); 
    } 

  @Override 
    public void onResume() { 
        super.onResume();
        
        CalviTec.onActivityResumed(this);
    }

    
}
