/*
 * Lets the user pick several videos, shows them in a reorderable list, and joins them into one
 * .mp4 by handing ffprobe and ffmpeg argument arrays to a bound transcode service. The work runs
 * as a message-driven pipeline on two Handlers created with the activity: transcodeHandler decides
 * the next step, and workHandler builds each command in the shared ffmpegArgs buffer. The service
 * answers through onMediaInfo and onProgress, which post new messages back to transcodeHandler.
 * Normally every item is probed for size and rotation, re-encoded to a .ts fragment fitted to the
 * first item's frame, and the fragments listed in filelist.txt are then joined with the concat
 * demuxer; with skipScan set, the original files are joined directly. The static currentIndex, the
 * per-item state codes 10 to 14 and the activity state codes 100 to 103 are shared by all these
 * steps, and mediaItems and itemList are kept index-aligned so adapter rows match the items being
 * processed.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import callback.MediaInfoCallback;
import callback.ProgressCallback;
import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.Transcode;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.util.BitmapSaver;
import cn.calvitec.calvitec.util.DensityUtil;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MediaScanner;
import cn.calvitec.calvitec.util.MyDialog;

import androidx.documentfile.provider.DocumentFile;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The transcode service calls back into this activity through the two implemented interfaces:
 * onMediaInfo receives probe results and onProgress receives encoding progress. Both turn what
 * they receive into messages for transcodeHandler.
 */
public class ConcatActivity extends Activity implements ProgressCallback, MediaInfoCallback {
    /**
     * outWidth and outHeight hold the frame size set by addVideoFilter for the item at index 0.
     * Every later item is scaled and padded to this frame, so the first item must be handled first
     * in each run.
     */
    public int outWidth;
    public int outHeight;
    /**
     * Path of the joined .mp4. It is set by createOutputPath in startConcat and set again just
     * before the concat step, so the concat command writes to the newer path.
     */
    public String outputPath;
    /**
     * Last progress value seen by onProgress. Comparing against 100 lets a completion be reported
     * once, not on every repeated 100.
     */
    public int progress;
    public ProgressBar progressBar;
    /**
     * Activity phase. 100 is set in onCreate, 101 in startConcat while probing and encoding run,
     * 103 during the final concat, and 102 after a finish, failure or cancel. Row edits, the back
     * key and the pick buttons check for 101.
     */
    public int state;
    /**
     * argCount is the next free slot in ffmpegArgs. Every command builder resets it to 0 before
     * filling the array, and only the first argCount entries are handed to the service. A command
     * longer than 256 entries would overflow the array.
     */
    public int argCount;
    public String[] ffmpegArgs = new String[256];
    public CustomSimpleAdapter adapter;
    public ListView listView;
    public List<Map<String, Object>> itemList = new ArrayList<>();
    /**
     * Index of the item being probed or encoded, shared through a static field. It is -1 until a
     * run starts, and is used by onMediaInfo, onProgress and addVideoFilter to pick the item they
     * update.
     */
    public static int currentIndex = -1;
    /**
     * Each entry matches the itemList row at the same index. Every add, remove or swap must be
     * applied to both lists in the same order.
     */
    public ArrayList<cn.calvitec.calvitec.util.LocalMediaItem> mediaItems = new ArrayList<>();
    /**
     * When true, listVideoFiles descends into subfolders instead of type-checking them. The folder
     * button's dialog resets it to false.
     */
    public boolean recursiveScan;
    /**
     * Stays null until onServiceConnected runs, so the binder calls made through this field are
     * wrapped in null checks.
     */
    public TranscodeBinderInterface transcodeBinder;
    /**
     * ServiceConnection for the Transcode service bound in onCreate. It only stores the returned
     * binder.
     */
    public class MyServiceConnection implements ServiceConnection {
        private MyServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast directly, so the bound service must return an object implementing
            // TranscodeBinderInterface, or a ClassCastException is thrown here.
            transcodeBinder = (TranscodeBinderInterface) binder;
            ActivityUtil.logTranscodeBinder(android.support.v4.media.OutlinedHelpers.builder("onServiceConnected , mTranscodeBinder is "),
                    transcodeBinder, "ConcatActivity");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
    public MyServiceConnection serviceConnection;
    /**
     * Output size choice read in transcodeHandler case 2/3. A value of -1 falls back to
     * defaultSize, and matching defaultSize keeps each source size unchanged.
     */
    public int targetSize;
    /**
     * Passed as the -threads value of every ffprobe and ffmpeg command built by workHandler.
     */
    public static final int threadCount = android.support.v4.media.OutlinedHelpers.threadCount(1);
    public static int fallbackSize = -1;
    /**
     * Used as the "keep source size" marker when output sizes are worked out. With both targetSize
     * and defaultSize at -1, every item keeps its probed width and height.
     */
    public static int defaultSize = -1;
    /**
     * Set by the cancel dialog. The handlers check it before queuing the next item and clear it
     * once they stop.
     */
    public boolean cancelled = false;
    public ProgressBar topProgressBar;
    public Button chooseVideoButton;
    public Button startButton;
    public TextView titleView;
    public boolean skipScan;
    public ImageView backImageView;
    public ImageView moreImageView;
    public ImageView addVideoModeImageView;
    public ImageView addImageView;
    public ImageView addDirImageView;
    public ViewGroup adContainer;
    public UnifiedBannerView bannerView;
    /**
     * True once the banner is closed or the completion ad is scheduled. loadBannerAd returns early
     * while it is true.
     */
    public boolean adDismissed = false;
    /**
     * Read from the "isSupportAndroidR" preference in onCreate. With it set on SDK above 29,
     * fragments and the output go under the app's own Movies folder, and the finished file is not
     * passed to MediaScanner.
     */
    public boolean isScopedStorage = false;
    /**
     * Finishes the activity when the broadcast registered in onCreate arrives, so other screens
     * can close it.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.support.v4.media.OutlinedHelpers.logDebug("onReceive: ", intent, "ConcatActivity");
            finish();
        }
    };
    /**
     * Banner callbacks only log, except onADClosed, which removes the banner and stops it from
     * being loaded again.
     */
    public UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {
        @Override
        public void onADClicked() {
            Log.i("ConcatActivity", "onADClicked");
        }

        @Override
        public void onADClosed() {
            Log.i("ConcatActivity", "onADClosed");
            // Removing the view before destroy() takes the banner out of the layout first.
            // adDismissed is set even when no banner exists.
            if (bannerView != null) {
                adContainer.removeAllViews();
                bannerView.destroy();
            }
            adDismissed = true;
        }

        @Override
        public void onADExposure() {
            Log.i("ConcatActivity", "onADExposure");
        }

        @Override
        public void onADLeftApplication() {
            Log.i("ConcatActivity", "onADLeftApplication");
        }

        @Override
        public void onADReceive() {
            Log.i("ConcatActivity", "onADReceive");
        }

        @Override
        public void onNoAD(AdError error) {
            Log.i("ConcatActivity", "onNoAD " + error);
        }
    };
    /**
     * Row adapter for the concat list. The null from/to arrays turn off SimpleAdapter's own
     * binding, because getView fills each row by hand from the item map.
     */
    public class CustomSimpleAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> mData;
        private int mResource;

        public CustomSimpleAdapter(Context context,
                                   List<? extends Map<String, ?>> data, int resource) {
            super(context, data, resource, null, null);
            mResource = resource;
            mData = data;
        }

        /**
         * mediaItems and itemList are index-aligned, so every remove or swap must apply to both.
         * Removal also unchecks the entry with the same path in CalviTec.videoGridItems.
         */
        private void onRemoveClick(int position, View view) {
            // While a run is in progress (state 101), rows cannot be removed, or the indices used
            // by the running pipeline would no longer match the list.
            if (state == 101) {
                return;
            }
            List<Map<String, Object>> videos = CalviTec.videoGridItems;
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    // The path is read fresh on each pass, and the loop stops at the first grid
                    // entry with the same URL, so duplicate grid entries after it stay checked.
                    String mediaItemPath = mediaItems.get(position).fileIn;
                    Object itemurl = videos.get(i).get("gridview_file_url");
                    if (mediaItemPath.equals(itemurl)) {
                        videos.get(i).put("gridview_checkbox", false);
                        break;
                    }
                }
            }
            // mediaItems and itemList both shrink by one here; notifyDataSetChanged then rebuilds
            // the rows so their click positions follow the new indices.
            mediaItems.remove(position);
            itemList.remove(position);
            adapter.notifyDataSetChanged();
        }

        /**
         * Swaps a row with the one below it. The last row has nothing below, so for it nothing
         * happens.
         */
        private void onMoveDownClick(int position, View view) {
            if (state == 101) {
                return;
            }
            if (position < itemList.size() - 1) {
                Collections.swap(mediaItems, position, position + 1);
                Collections.swap(itemList, position, position + 1);
                adapter.notifyDataSetChanged();
            }
        }

        private void onMoveUpClick(int position, View view) {
            if (state == 101) {
                return;
            }
            // Row 0 has nothing above it, so a move up from the top is ignored.
            if (position > 0) {
                Collections.swap(mediaItems, position, position - 1);
                Collections.swap(itemList, position, position - 1);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is not reused. Each rebind
            // therefore creates new widgets, including a new ProgressBar.
            View view = getLayoutInflater().inflate(mResource, null);
            ImageView gridview_item_icon = view.findViewById(R.id.concat_list_icon);
            gridview_item_icon.setImageBitmap((Bitmap) mData.get(position).get("concat_list_icon"));
            TextView filenameText = view.findViewById(R.id.concat_list_file_name);
            filenameText.setText(mData.get(position).get("concat_list_file_name").toString());
            TextView fileSizeText = view.findViewById(R.id.concat_list_file_size);
            fileSizeText.setText(mData.get(position).get("concat_list_file_size").toString());
            ImageView progressIcon = view.findViewById(R.id.concat_list_progress_icon);
            progressIcon.setImageBitmap((Bitmap) mData.get(position).get("concat_list_progress_icon"));
            ProgressBar progressBar = view.findViewById(R.id.concat_list_progress_bar);
            // The row's bar starts from the progress stored on the item, so a list rebuilt in the
            // middle of an encode shows the current value.
            progressBar.setProgress(mediaItems.get(position).progress);
            // Storing the bar on the item lets onProgress update it directly. A later rebind
            // replaces it with the new row's bar.
            mediaItems.get(position).progressBar = progressBar;

            ImageView moveupButton = view.findViewById(R.id.concat_list_move_up);
            // The listeners capture the position at bind time. Because every change calls
            // notifyDataSetChanged, the rows are rebound and the captured positions stay correct.
            moveupButton.setOnClickListener(v -> onMoveUpClick(position, v));
            ImageView movedownButton = view.findViewById(R.id.concat_list_move_down);
            movedownButton.setOnClickListener(v -> onMoveDownClick(position, v));
            ImageView closeIcon = view.findViewById(R.id.concat_list_close_icon);
            closeIcon.setOnClickListener(v -> onRemoveClick(position, v));

            return view;
        }
    }
    /**
     * Pipeline controller. Message codes: 1 starts probing, 2 and 3 end a probe (success or
     * failure), 5 and 6 end a fragment encode, 7 runs the concat, and 10 finishes. Every branch
     * returns false.
     */
    public Handler transcodeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Message message;
            Bundle bundle;
            switch (msg.what) {
                case 1:
                    // Each probe run starts at item 0, which is marked 11 (probing) before
                    // workHandler is asked to run ffprobe on it.
                    currentIndex = 0;
                    mediaItems.get(currentIndex).state = 11;
                    message = new Message();
                    message.what = 1;
                    bundle = new Bundle();
                    bundle.putString("fileIn", mediaItems.get(currentIndex).fileIn);
                    bundle.putParcelable("uriIn", mediaItems.get(currentIndex).uriIn);
                    message.setData(bundle);
                    workHandler.sendMessage(message);

                    // Scrolls back to the top so the first item being probed is visible.
                    if (listView.getFirstVisiblePosition() > 0) {
                        listView.smoothScrollToPositionFromTop(0, 0);
                    }
                    break;
                case 2:
                case 3:
                    // Only an item still in state 11 accepts a probe result, so a second 2 or 3
                    // for the same item is ignored. A failed probe (3) carries on the same way,
                    // using whatever size values the item already holds.
                    if (mediaItems.get(currentIndex).state != 11) {
                        return false;
                    }
                    mediaItems.get(currentIndex).state = 12;
                    int w = mediaItems.get(currentIndex).width;
                    int h = mediaItems.get(currentIndex).height;

                    // Works out the item's output size from the chosen target. Zero sizes or a
                    // zero target give 0x0. Otherwise the shorter side becomes the target and
                    // scaleInt works out the longer side.
                    int targetSizeValue = targetSize;
                    if (targetSizeValue == -1) {
                        targetSizeValue = defaultSize;
                    }
                    // Example: targetSize -1 resolves to defaultSize, so the values match and a
                    // 1920x1080 item keeps 1920x1080 as its output size.
                    if (defaultSize == targetSizeValue) {
                        mediaItems.get(currentIndex).outWidth = w;
                        mediaItems.get(currentIndex).outHeight = h;
                    } else if (mediaItems.get(currentIndex).width == 0 ||
                               mediaItems.get(currentIndex).height == 0 ||
                               targetSizeValue == 0) {
                        mediaItems.get(currentIndex).outWidth = 0;
                        mediaItems.get(currentIndex).outHeight = 0;
                    } else {
                        android.support.v4.media.OutlinedHelpers.appendAndLogVerbose(android.support.v4.media.OutlinedHelpers.builder("updateOutVidSize , w ")
                                .append(mediaItems.get(currentIndex).width).append(", h "),
                                mediaItems.get(currentIndex).height, "ConcatActivity");
                        // isHorizontal holds the shorter side and anotherSide the longer one. For
                        // 1920x1080, isHorizontal is 1080 and anotherSide is 1920, and scaleInt
                        // gets 1920, the target, 1080, 2 and 2.
                        int isHorizontal = mediaItems.get(currentIndex).width > mediaItems.get(currentIndex).height ?
                                           mediaItems.get(currentIndex).height : mediaItems.get(currentIndex).width;
                        int anotherSide = mediaItems.get(currentIndex).width < mediaItems.get(currentIndex).height ?
                                          mediaItems.get(currentIndex).height : mediaItems.get(currentIndex).width;
                        int maxSide = ActivityUtil.scaleInt(anotherSide, targetSizeValue, isHorizontal, 2, 2);
                        // Landscape frames, and any rotation text containing "90" or "270", put the
                        // longer side in scaledWidth and the target in scaledHeight. Every other
                        // item gets the target as its width.
                        if ((mediaItems.get(currentIndex).rotation != null && 
                             mediaItems.get(currentIndex).rotation.length() != 0 &&
                             (mediaItems.get(currentIndex).rotation.contains("90") ||
                              mediaItems.get(currentIndex).rotation.contains("270"))) ||
                            (mediaItems.get(currentIndex).width > mediaItems.get(currentIndex).height)) {
                            // A 1920x1080 item with target 720 lands here as outHeight 720, with
                            // outWidth set to the scaleInt result.
                            mediaItems.get(currentIndex).outWidth = maxSide;
                            mediaItems.get(currentIndex).outHeight = targetSizeValue;
                        } else {
                            mediaItems.get(currentIndex).outWidth = targetSizeValue;
                            mediaItems.get(currentIndex).outHeight = maxSide;
                        }
                    }

                    // If the run is not cancelled, finishing the last probe moves on to encoding;
                    // otherwise the next item is probed.
                    if (!cancelled) {
                        if ((currentIndex + 1) >= mediaItems.size()) {
                            boolean isFileExist = false;
                            String fileIn;
                            int i = 0;
                            // Gives every item its fragment path and checks whether any of those
                            // paths already exist before encoding starts.
                            while (i < mediaItems.size()) {
                                fileIn = mediaItems.get(i).fileIn;
                                Log.v("ConcatActivity", "index is " + i + ",fileIn is " + fileIn);
                                File outDir;
                                // Same storage root rule as createOutputPath: the app's own Movies
                                // folder on SDK above 29 with scoped storage set, otherwise the
                                // external storage root.
                                if (Build.VERSION.SDK_INT > 29 && isScopedStorage) {
                                    outDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                                } else {
                                    outDir = Environment.getExternalStorageDirectory();
                                }
                                outDir = new File(outDir, "cn.calvitec/cutcache/fragmentvideos/");
                                if (!outDir.exists()) {
                                    outDir.mkdirs();
                                }
                                // The fragment name is the input's name without its extension,
                                // followed by an underscore tag and .ts, and getUniquePath then
                                // derives the final path from it.
                                String outfileName = FileUtil.getFileNameWithoutExtension(fileIn);
                                outfileName = android.support.v4.media.OutlinedHelpers.joinPath(outDir, new StringBuilder(), "/", outfileName);
                                // The tag is the first six characters of the CRC text from
                                // onMediaInfo key 14. For example, a crcTag of "1234567890" adds
                                // "_123456". Items without a tag get "_MIO".
                                String outfileTag = mediaItems.get(i).crcTag;
                                if (outfileTag != null && outfileTag.length() > 0) {
                                    outfileName = android.support.v4.media.OutlinedHelpers.builder(outfileName, "_")
                                            .append(outfileTag.substring(0, 6)).toString();
                                } else {
                                    outfileName = android.support.v4.media.OutlinedHelpers.concat(outfileName, "_MIO");
                                }
                                outfileName = FileUtil.getUniquePath(outfileName + ".ts");
                                Log.v("ConcatActivity", "outfileName is " + outfileName);
                                android.support.v4.media.OutlinedHelpers.appendAndLogDebug(new StringBuilder().append("index is ")
                                        .append(i).append(",fileOut is "), outfileName, "ConcatActivity");
                                // fileOut is stored on the item so both workHandler case 2 and the
                                // concat list can find the fragment later.
                                mediaItems.get(i).fileOut = outfileName;
                                // Only the first existing path is needed; once one is found, the
                                // other files are not checked.
                                if (!isFileExist) {
                                    if (ActivityUtil.fileExists(outfileName)) {
                                        isFileExist = true;
                                    }
                                }

                                // Every row's status icon is reset to the default logo before
                                // encoding starts.
                                itemList.get(i).put("concat_list_progress_icon",
                                                    BitmapFactory.decodeResource(getResources(), 
                                                    R.drawable.ffmpeg_logo));
                                i++;
                            }
                            adapter.notifyDataSetChanged();

                            // Existing fragments stop the run until the user chooses. Cancel ends
                            // the run (state 102); confirm starts encoding from item 0.
                            if (isFileExist) {
                                final MyDialog cm = new MyDialog(ConcatActivity.this);
                                cm.show();
                                cm.setCancelable(false);
                                cm.setCanceledOnTouchOutside(false);
                                TextView title = cm.findViewById(R.id.custom_dialog_title_text_view_id);
                                TextView text = cm.findViewById(R.id.custom_dialog_message_text_view_id);
                                Button cancel = cm.findViewById(R.id.custom_dialog_cancel_button_id);
                                Button confirm = cm.findViewById(R.id.custom_dialog_confirm_button_id);
                                title.setText(getString(R.string.dialog_title));
                                text.setText(getString(R.string.dialog_message_reoutput));
                                cancel.setText(getString(R.string.dialog_reoutput_cancel));
                                confirm.setText(getString(R.string.dialog_reoutput_confirm));
                                cancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cm.dismiss();
                                        state = 102;
                                        hideProgressBar(ConcatActivity.this);
                                    }
                                });
                                confirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cm.dismiss();
                                        // Item 0 is marked 13 (encoding), and progress is reset to
                                        // 0 so onProgress can report the next 100.
                                        mediaItems.get(0).state = 13;
                                        progress = 0;
                                        currentIndex = 0;
                                        Message startMessage = new Message();
                                        startMessage.what = 2;
                                        Bundle startBundle = new Bundle();
                                        startBundle.putInt("index", 0);
                                        startBundle.putString("fileIn", mediaItems.get(0).fileIn);
                                        startBundle.putString("fileOut", mediaItems.get(0).fileOut);
                                        startBundle.putParcelable("uriIn", mediaItems.get(0).uriIn);
                                        startMessage.setData(startBundle);
                                        // Any earlier ffmpeg thread is joined before the first
                                        // encode is queued.
                                        joinTranscodeThread(ConcatActivity.this);
                                        workHandler.sendMessage(startMessage);
                                    }
                                });
                                // Returning here leaves the dialog to start or stop the run.
                                return false;
                            } else {
                                // With no path clash, encoding of item 0 starts at once, set up
                                // the same way as the dialog's confirm path.
                                mediaItems.get(0).state = 13;
                                progress = 0;
                                currentIndex = 0;
                                message = new Message();
                                message.what = 2;
                                bundle = new Bundle();
                                bundle.putInt("index", 0);
                                bundle.putString("fileIn", mediaItems.get(0).fileIn);
                                bundle.putString("fileOut", mediaItems.get(0).fileOut);
                                bundle.putParcelable("uriIn", mediaItems.get(0).uriIn);
                                message.setData(bundle);
                                if (transcodeBinder != null) {
                                    transcodeBinder.joinFFmpegTranscodeThread();
                                }
                                workHandler.sendMessage(message);
                            }
                            break;
                        }
                        // Next probe: currentIndex is moved forward and that item is marked 11.
                        // The service's previous thread is joined before the new ffprobe is
                        // queued.
                        if (currentIndex >= mediaItems.size()) {
                            return false;
                        }
                        mediaItems.get(++currentIndex).state = 11;
                        message = new Message();
                        message.what = 1;
                        bundle = new Bundle();
                        bundle.putString("fileIn", mediaItems.get(currentIndex).fileIn);
                        bundle.putParcelable("uriIn", mediaItems.get(currentIndex).uriIn);
                        message.setData(bundle);
                        if (transcodeBinder != null) {
                            transcodeBinder.joinFFmpegTranscodeThread();
                        }
                        workHandler.sendMessage(message);
                    } else {
                        // Cancelled during probing: the flag is cleared and the bar hidden, and no
                        // further item is queued.
                        cancelled = false;
                        hideProgressBar(ConcatActivity.this);
                    }
                    break;
                case 5:
                case 6:
                    // Code 6 in state 103 comes from a failed concat, not from a fragment, so the
                    // run ends here without touching any item.
                    if (msg.what == 6 && state == 103) {
                        state = 102;
                        hideProgressBar(ConcatActivity.this);
                        return false;
                    }
                    // Only an item in state 13 accepts an encode result. It moves to 14 so a
                    // repeated 5 or 6 is ignored.
                    if (mediaItems.get(currentIndex).state != 13) {
                        return false;
                    }
                    mediaItems.get(currentIndex).state = 14;
                    if (msg.what == 5) {
                        itemList.get(currentIndex).put("concat_list_progress_icon", 
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_outline_check_circle_outline_24));
                        adapter.notifyDataSetChanged();
                    } else if (msg.what == 6) {
                        itemList.get(currentIndex).put("concat_list_progress_icon", 
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_outline_error_outline_24));
                        adapter.notifyDataSetChanged();
                        FileUtil.deleteFile(ConcatActivity.this, 
                                                 mediaItems.get(currentIndex).fileOut);
                    }

                    // Queues the next fragment unless the run was cancelled or this was the last
                    // item.
                    if (!cancelled && (currentIndex + 1) < mediaItems.size()) {
                        if (currentIndex >= mediaItems.size()) {
                            return false;
                        }
                        currentIndex++;
                        // Scrolls the next row into view. When it is at or past the last visible
                        // row, it is placed at twice 125dp from the top; at density 2.0 that is
                        // 250 × 2 = 500 pixels.
                        if (currentIndex >= listView.getLastVisiblePosition()) {
                            listView.smoothScrollToPositionFromTop(
                                currentIndex, 
                                Math.round(125 * getResources().getDisplayMetrics().density) 
                                * 2
                            );
                        } else if (currentIndex < listView.getFirstVisiblePosition()) {
                            listView.smoothScrollToPositionFromTop(currentIndex, 0);
                        }
                        // The next item is marked 13 and the service's previous thread is joined
                        // before its encode is queued.
                        mediaItems.get(currentIndex).state = 13;
                        message = new Message();
                        message.what = 2;
                        bundle = new Bundle();
                        bundle.putInt("index", currentIndex);
                        bundle.putString("fileIn", mediaItems.get(currentIndex).fileIn);
                        bundle.putString("fileOut", mediaItems.get(currentIndex).fileOut);
                        bundle.putParcelable("uriIn", mediaItems.get(currentIndex).uriIn);
                        message.setData(bundle);
                        if (transcodeBinder != null) {
                            transcodeBinder.joinFFmpegTranscodeThread();
                        }
                        workHandler.sendMessage(message);
                    } else {
                        // End of the fragment phase, reached after the last item or after a
                        // cancel. The flag is cleared and the encode thread joined before any
                        // further work.
                        cancelled = false;
                        if (transcodeBinder != null) {
                            transcodeBinder.joinFFmpegTranscodeThread();
                        }
                        // The concat step runs only if the final result was a success (5). A
                        // failure on the last item ends the run with state 102.
                        if (msg.what != 6) {
                            // Only fragments that still exist are listed for the concat step.
                            String listPath = BitmapSaver.getSdCardParentPath() + "/filelist.txt";
                            // The list written during encoding is rebuilt here, so deleted or
                            // missing fragments are left out.
                            FileUtil.clearFile(listPath);
                            for (int i = 0; i < mediaItems.size(); i++) {
                                String fragment = mediaItems.get(i).fileOut;
                                if (ActivityUtil.fileExists(fragment)) {
                                    // Single quotes are escaped the way the concat list syntax
                                    // needs, and each line ends with CRLF. For example, /x/it's.ts
                                    // is written as file '/x/it'\''s.ts'.
                                    FileUtil.appendToFile(listPath, "file '" + fragment.replace("'", "'\\''") + "'" + "\r\n");
                                }
                            }
                            // State 103 tells onProgress that the next 100 belongs to the concat,
                            // and tells case 6 to end the run.
                            state = 103;
                            // The current time in milliseconds is used as the output base name,
                            // and createOutputPath makes it unique.
                            outputPath = createOutputPath(String.valueOf(System.currentTimeMillis()));
                            message = new Message();
                            message.what = 7;
                            transcodeHandler.sendMessage(message);
                        } else {
                            state = 102;
                            try {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    }
                    break;
                // Joins the files listed in filelist.txt into outputPath using the concat demuxer.
                // Its completion arrives through onProgress in state 103, which sends 10.
                case 7:
                    String filelistPath = BitmapSaver.getSdCardParentPath() + "/filelist.txt";
                    Log.v("ConcatActivity", "doConcatVideo filelist " + filelistPath + ", fileOut " + outputPath);
                    argCount = 0;
                    ffmpegArgs[argCount++] = "ffmpeg";
                    ffmpegArgs[argCount++] = "-y";
                    ffmpegArgs[argCount++] = "-f";
                    ffmpegArgs[argCount++] = "concat";
                    // -safe 0 allows the absolute paths written into the list file.
                    ffmpegArgs[argCount++] = "-safe";
                    ffmpegArgs[argCount++] = "0";
                    ffmpegArgs[argCount++] = "-i";
                    ffmpegArgs[argCount++] = filelistPath;
                    ffmpegArgs[argCount++] = "-max_muxing_queue_size";
                    ffmpegArgs[argCount++] = "1024";
                    // The video streams are copied, not re-encoded, so the joined parts need
                    // matching video parameters. The fragments all share one encoder and setting,
                    // which makes this possible.
                    ffmpegArgs[argCount++] = "-c:v";
                    ffmpegArgs[argCount++] = "copy";
                    // -avoid_negative_ts 1 shifts timestamps so none are negative when the parts
                    // are joined.
                    ffmpegArgs[argCount++] = "-avoid_negative_ts";
                    ffmpegArgs[argCount++] = "1";
                    ffmpegArgs[argCount++] = outputPath;

                    android.support.v4.media.OutlinedHelpers.appendAndLogVerbose(android.support.v4.media.OutlinedHelpers.builder("doConcatVideo : command line : "),
                            Arrays.toString(ffmpegArgs), "ConcatActivity");
                    // The callback is attached again before each run so progress goes to this
                    // activity.
                    if (transcodeBinder != null) {
                        transcodeBinder.setProgressCallback(ConcatActivity.this);
                        transcodeBinder.doFFmpegTranscode(ffmpegArgs, argCount);
                    }
                    break;
                // The run has finished: it shows a toast, hides the bar, sets state 102 and
                // removes the working folder.
                case 10:
                    Toast.makeText(getApplicationContext(), 
                                            R.string.toast_concat_success, Toast.LENGTH_SHORT).show();
                    hideProgressBar(ConcatActivity.this);
                    state = 102;
                    // Deletes the whole folder from getSdCardParentPath, which holds filelist.txt,
                    // together with anything else stored under it.
                    FileUtil.deleteDir(new File(BitmapSaver.getSdCardParentPath()));
                    
                    String filePath = outputPath;
                    // Only files in shared storage are passed to MediaScanner; files in the app's
                    // own folder are not.
                    if (Build.VERSION.SDK_INT <= 29 || !isScopedStorage) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            MediaScanner scanner = new MediaScanner(ConcatActivity.this);
                            scanner.file = file;
                            scanner.mimeType = "video/*";
                            scanner.connection.connect();
                        }
                    }
                    // The vibration and keep-screen-on preferences both default to true when
                    // unset.
                    SharedPreferences pref = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                    boolean isVibrator = pref.getBoolean("isVibrator", true);
                    boolean isKeepScreenOn = pref.getBoolean("isKeepScreenOn", true);
                    if (isVibrator) {
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(1000L);
                    }
                    if (!isKeepScreenOn) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    // The completion ad is shown when ads are on, the "1" flag is set and config 1
                    // is not "0". adMode "0" combined with a closed banner skips it.
                    if (CalviTec.adEnabled && "1".equals(CalviTec.getAllAdFlag())) {
                        String switchStr = CalviTec.getConfig(1);
                        if (!"0".equals(switchStr)) {
                            if (!adDismissed || !"0".equals(CalviTec.adMode)) {
                                adDismissed = true;
                                // A 100ms delay lets the success toast and UI updates finish
                                // before the ad is shown.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalviTec.onActivityResumed(ConcatActivity.this);
                                    }
                                }, 100L);
                            }
                        }
                    }
                    break;
                default:
                    return false;
            }
            return false;
        }
    });
    /**
     * Builds ffprobe (1) and ffmpeg (2) commands in the shared ffmpegArgs buffer and passes them
     * to the service. Results come back through the callbacks, not through this handler.
     */
    public Handler workHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Uri uriIn;
            switch (msg.what) {
                case 1:
                    String fileIn = msg.getData().getString("fileIn");
                    uriIn = (Uri) msg.getData().getParcelable("uriIn");
                    // A non-empty file path is used directly. Otherwise the content URI is opened
                    // and its file descriptor is passed to the command.
                    if (fileIn != null && fileIn.length() > 0) {
                        argCount = 0;
                        ffmpegArgs[argCount++] = "ffprobe";
                        ffmpegArgs[argCount++] = "-threads";
                        ffmpegArgs[argCount++] = String.valueOf(threadCount);
                        ffmpegArgs[argCount++] = "-show_format";
                        ffmpegArgs[argCount++] = "-show_streams";
                        ffmpegArgs[argCount++] = "-i";
                        ffmpegArgs[argCount++] = fileIn;
                        // The probe's fields are reported through onMediaInfo, which ends with key
                        // 100 and so sends message 2.
                        if (transcodeBinder != null) {
                            transcodeBinder.setMediaInfoCallback(ConcatActivity.this);
                            transcodeBinder.doFFmpegProbeAttach(ffmpegArgs, argCount);
                        }
                    } else if (uriIn != null) {
                        ActivityUtil.logUriPath(uriIn, new StringBuilder().append("doProbeMedia : uriIn is "),
                                "ConcatActivity");
                        // If openFileDescriptor returns null, fd stays 0.
                        int fd = 0;
                        
                        {
                            ParcelFileDescriptor pfd = null;
                            try {
                                pfd = getContentResolver().openFileDescriptor(uriIn, "r");
                                if (pfd != null) {
                                    // detachFd passes responsibility for closing the descriptor
                                    // out of the ParcelFileDescriptor; the number goes into the
                                    // command's input string.
                                    fd = pfd.detachFd();
                                }
                            } catch (FileNotFoundException fnfe) {
                                // An open failure is reported as a failed probe (3), and the break
                                // leaves the switch without building a command.
                                Log.v("ConcatActivity", "doProbeMedia uri failure.");
                                Message probeFailMessage = new Message();
                                probeFailMessage.what = 3;
                                transcodeHandler.sendMessage(probeFailMessage);
                                break;
                            }
                        }
                        
                        fileIn = android.support.v4.media.OutlinedHelpers.concat("file://parcelFd:", fd);
                        argCount = 0;
                        ffmpegArgs[argCount++] = "ffprobe";
                        ffmpegArgs[argCount++] = "-threads";
                        ffmpegArgs[argCount++] = String.valueOf(threadCount);
                        ffmpegArgs[argCount++] = "-show_format";
                        ffmpegArgs[argCount++] = "-show_streams";
                        ffmpegArgs[argCount++] = "-i";
                        ffmpegArgs[argCount++] = fileIn;
                        if (transcodeBinder != null) {
                            transcodeBinder.setMediaInfoCallback(ConcatActivity.this);
                            transcodeBinder.doFFmpegProbeAttach(ffmpegArgs, argCount);
                        }
                    }
                    break;
                case 2:
                    // The index decides whether the list file is reset and is sent to the service
                    // for batch progress.
                    int index = msg.getData().getInt("index");
                    fileIn = msg.getData().getString("fileIn");
                    String fileOut = msg.getData().getString("fileOut");
                    uriIn = (Uri) msg.getData().getParcelable("uriIn");
                    
                    // The path branch is used when both file names are present; otherwise the
                    // content URI branch runs.
                    if (fileIn != null && fileIn.length() > 0 && 
                        fileOut != null && fileOut.length() > 0) {
                        Log.d("ConcatActivity", "fileIn is " + fileIn + ", fileOut is " + fileOut);
                        argCount = 0;
                        ffmpegArgs[argCount++] = "ffmpeg";
                        ffmpegArgs[argCount++] = "-y";
                        ffmpegArgs[argCount++] = "-threads";
                        ffmpegArgs[argCount++] = String.valueOf(threadCount);
                        ffmpegArgs[argCount++] = "-i";
                        ffmpegArgs[argCount++] = fileIn;
                        ffmpegArgs[argCount++] = "-max_muxing_queue_size";
                        ffmpegArgs[argCount++] = "1024";

                        // The filter, codec and audio options come after -i so they apply to the
                        // output, and the output path is appended last.
                        addVideoFilter();
                        addVideoArgs();
                        addAudioArgs();

                        // Both -r 30 and the encoder settings are applied to every fragment, so
                        // the fragments match when they are joined.
                        ffmpegArgs[argCount++] = "-r";
                        ffmpegArgs[argCount++] = "30";
                        ffmpegArgs[argCount++] = fileOut;

                        android.support.v4.media.OutlinedHelpers.appendAndLogVerbose(android.support.v4.media.OutlinedHelpers.builder("doTranscode : command line : "),
                                Arrays.toString(ffmpegArgs), "ConcatActivity");
                        if (transcodeBinder != null) {
                            transcodeBinder.setProgressCallback(ConcatActivity.this);
                            transcodeBinder.doFFmpegTranscodeAttach(ffmpegArgs, argCount);
                        }
                    } else if (uriIn != null) {
                        // The URI form builds the same command with the descriptor as its input;
                        // this branch adds no -r option.
                        ActivityUtil.logUriPathParts(uriIn, new StringBuilder().append("doTranscode : uriIn is "),
                                ", fileOut is ", fileOut, "ConcatActivity");
                        int fd = 0;
                        // opened stays true when the descriptor could not be obtained, so the
                        // command is built with fd 0.
                        boolean opened = true;
                        try {
                            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uriIn, "r");
                            if (pfd != null) {
                                fd = pfd.detachFd();
                            }
                        } catch (FileNotFoundException fnfe) {
                            Log.v("ConcatActivity", "doTranscode uri failure.");
                            // An open failure is reported as a failed fragment (6), so the item
                            // gets the error icon.
                            opened = false;
                            Message transcodeFailMessage = new Message();
                            transcodeFailMessage.what = 6;
                            transcodeHandler.sendMessage(transcodeFailMessage);
                        }

                        if (opened) {
                            fileIn = android.support.v4.media.OutlinedHelpers.concat("file://parcelFd:", fd);
                            argCount = 0;
                            ffmpegArgs[argCount++] = "ffmpeg";
                            ffmpegArgs[argCount++] = "-y";
                            ffmpegArgs[argCount++] = "-threads";
                            ffmpegArgs[argCount++] = String.valueOf(threadCount);
                            ffmpegArgs[argCount++] = "-i";
                            ffmpegArgs[argCount++] = fileIn;
                            ffmpegArgs[argCount++] = "-max_muxing_queue_size";
                            ffmpegArgs[argCount++] = "1024";

                            addVideoFilter();
                            addVideoArgs();
                            addAudioArgs();

                            ffmpegArgs[argCount++] = fileOut;

                            android.support.v4.media.OutlinedHelpers.appendAndLogVerbose(android.support.v4.media.OutlinedHelpers.builder("doTranscode : command line : "),
                                    Arrays.toString(ffmpegArgs), "ConcatActivity");
                            if (transcodeBinder != null) {
                                transcodeBinder.setProgressCallback(ConcatActivity.this);
                                transcodeBinder.doFFmpegTranscodeAttach(ffmpegArgs, argCount);
                            }
                        }
                    }

                    // Each queued fragment is appended to the list file, and index 0 clears it
                    // first. The list is rebuilt again after all fragments finish.
                    String filelistPath = BitmapSaver.getSdCardParentPath() + "/filelist.txt";
                    if (index == 0) {
                        FileUtil.clearFile(filelistPath);
                    }
                    FileUtil.appendToFile(filelistPath, "file '" + fileOut.replace("'", "'\\''") + "'" + "\r\n");

                    // The title shows the item count, and the service gets the current index and
                    // total for its batch progress.
                    titleView.setText(getString(R.string.my_concatenate) + "(" + itemList.size() + ")");
                    transcodeBinder.setBatchNumProgress(index, itemList.size());
                    break;
            }
            return false;
        }
    });

    /**
     * Static helper used from the handlers. An IllegalArgumentException from setVisibility is
     * caught and ignored.
     */
    public static void hideProgressBar(ConcatActivity activity) {
        try {
            if (activity.progressBar != null) {
                activity.progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * The system picker may return one URI in getData or several in ClipData; onActivityResult
     * case 31417 handles both.
     */
    public static void openVideoPicker(ConcatActivity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, 31417);
        Toast.makeText(activity.getApplicationContext(), R.string.hint_select_all, Toast.LENGTH_LONG).show();
    }

    public static void joinTranscodeThread(ConcatActivity activity) {
        if (activity.transcodeBinder != null) {
            activity.transcodeBinder.joinFFmpegTranscodeThread();
        }
    }

    /**
     * Starts a run from the current list. It writes filelist.txt with the original inputs, which
     * is the list the concat reads when skipScan is set.
     */
    public final void startConcat() {
        if (itemList.size() <= 0) {
            Toast.makeText(getApplicationContext(), R.string.toast_no_video_chosen, Toast.LENGTH_SHORT).show();
        } else {
            // State 101 locks editing and routes the back key to the cancel dialog.
            state = 101;
            String filelistPath = BitmapSaver.getSdCardParentPath() + "/filelist.txt";
            FileUtil.clearFile(filelistPath);
            for (int i = 0; i < mediaItems.size(); i++) {
                FileUtil.appendToFile(filelistPath, "file '" + mediaItems.get(i).fileIn.replace("'", "'\\''") + "'" + "\r\n");
            }
            outputPath = createOutputPath(String.valueOf(System.currentTimeMillis()));
            Message message;
            // skipScan joins the original files with no probing or re-encoding; otherwise probing
            // of item 0 starts.
            if (skipScan) {
                state = 103;
                message = new Message();
                message.what = 7;
                transcodeHandler.sendMessage(message);
            } else {
                message = new Message();
                message.what = 1;
                transcodeHandler.sendMessage(message);
            }
            // The bar is shown after the first message is sent, which is safe because the handlers
            // only run once this method returns.
            showProgressBar();
        }
    }

    /**
     * Collects entries whose getType() starts with "video/"; a null type is skipped. With recursiveScan
     * set, folders are descended into instead of being checked.
     */
    public final List<DocumentFile> listVideoFiles(DocumentFile folder) {
        // An entry that is not a directory returns an empty list.
        List<DocumentFile> videoList = new ArrayList<>();
        if (folder.isDirectory()) {
            DocumentFile[] files = folder.listFiles();
            for (DocumentFile file : files) {
                // Subfolders add their matches in place, so results follow the listing order of
                // each folder depth-first.
                if (recursiveScan && file.isDirectory()) {
                    List<DocumentFile> subList = listVideoFiles(file);
                    videoList.addAll(subList);
                } else {
                    String type = file.getType();
                    boolean isVideo = type != null && type.startsWith("video/");
                    if (isVideo) {
                        videoList.add(file);
                    }
                }
            }
        }
        return videoList;
    }

    /**
     * Appends -vf and one filter. Item 0 sets the shared frame with a plain scale. Every later
     * item is fitted inside that frame by computeFitSize and padded in black to the full frame.
     */
    public final void addVideoFilter() {
        String outputSize = null;
        String outputPos = null;
        String bgColor = null;
        ffmpegArgs[argCount++] = "-vf";

        // Rotation text containing "90" or "270" counts as rotated, and the item's output size is
        // then used with width and height swapped.
        boolean isRotated = false;
        if (mediaItems != null && mediaItems.size() > 0 &&
            currentIndex < mediaItems.size()) {
            String rotationStr = mediaItems.get(currentIndex).rotation;
            if (rotationStr != null && rotationStr.length() > 0 &&
                (rotationStr.contains("90") || rotationStr.contains("270"))) {
                isRotated = true;
            }
        }

        if (isRotated) {
            // Item 0 defines the frame for the run; with rotation, its outHeight becomes the frame
            // width.
            if (currentIndex == 0) {
                outWidth = mediaItems.get(currentIndex).outHeight;
                outHeight = mediaItems.get(currentIndex).outWidth;
                bgColor = "scale=" + outWidth + ":" + outHeight;
                ffmpegArgs[argCount++] = bgColor;
                return;
            }

            // Example: frame 1280x720 and an item of 640x640 give scale min(2.0, 1.125) = 1.125,
            // so the scale is 720:720 and the pad is 1280:720 with offsets 280 and 0.
            int[] outSizes = computeFitSize(
                mediaItems.get(currentIndex).outHeight,
                mediaItems.get(currentIndex).outWidth,
                outWidth,
                outHeight
            );
            // outputPos holds the x offset and outputSize the y offset; both center the scaled
            // image in the frame.
            outputPos = String.valueOf((outWidth - outSizes[0]) / 2);
            outputSize = String.valueOf((outHeight - outSizes[1]) / 2);
            bgColor = android.support.v4.media.OutlinedHelpers.builder("scale=").append(outSizes[0]).append(":").append(outSizes[1]).toString();
            bgColor = android.support.v4.media.OutlinedHelpers.appendToString(new StringBuilder().append(bgColor).append(",pad=").append(outWidth)
                    .append(":").append(outHeight).append(":").append(outputPos).append(":"), outputSize, ":black");
            ffmpegArgs[argCount++] = bgColor;
        } else {
            // An item without rotation defines the frame from its outWidth and outHeight as they
            // are.
            if (currentIndex == 0) {
                outWidth = mediaItems.get(currentIndex).outWidth;
                outHeight = mediaItems.get(currentIndex).outHeight;
                bgColor = "scale=" + outWidth + ":" + outHeight;
                ffmpegArgs[argCount++] = bgColor;
                return;
            }

            int[] outSizes = computeFitSize(
                mediaItems.get(currentIndex).outWidth,
                mediaItems.get(currentIndex).outHeight,
                outWidth,
                outHeight
            );
            outputPos = String.valueOf((outWidth - outSizes[0]) / 2);
            outputSize = String.valueOf((outHeight - outSizes[1]) / 2);
            bgColor = android.support.v4.media.OutlinedHelpers.builder("scale=").append(outSizes[0]).append(":").append(outSizes[1]).toString();
            bgColor = android.support.v4.media.OutlinedHelpers.appendToString(new StringBuilder().append(bgColor).append(",pad=").append(outWidth)
                    .append(":").append(outHeight).append(":").append(outputPos).append(":"), outputSize, ":black");
            ffmpegArgs[argCount++] = bgColor;
        }
    }

    /**
     * Fixed x264 settings, the same for every fragment, so the concat step can copy the video
     * streams without re-encoding.
     */
    public final void addVideoArgs() {
        ffmpegArgs[argCount++] = "-c:v";
        ffmpegArgs[argCount++] = "libx264";
        ffmpegArgs[argCount++] = "-preset";
        ffmpegArgs[argCount++] = "medium";
        ffmpegArgs[argCount++] = "-crf";
        ffmpegArgs[argCount++] = "23";
    }

    /**
     * Audio is encoded to AAC for each fragment.
     */
    public final void addAudioArgs() {
        ffmpegArgs[argCount++] = "-c:a";
        ffmpegArgs[argCount++] = "aac";
    }

    /**
     * Center-crops a bitmap to a square thumbnail for the list rows. A square input is returned as
     * it is.
     */
    public final Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == height) {
            return bitmap;
        }
        Bitmap squareBitmap;
        if (width > height) {
            // Example: 1920x1080 gives an x offset of (1920 − 1080) / 2 = 420 and a 1080x1080
            // crop.
            int xOffset = (width - height) / 2;
            squareBitmap = Bitmap.createBitmap(bitmap, xOffset, 0, height, height, null, false);
        } else {
            // A portrait 1080x1920 crops vertically from y = 420 to give 1080x1080.
            int yOffset = (height - width) / 2;
            squareBitmap = Bitmap.createBitmap(bitmap, 0, yOffset, width, width, null, false);
        }
        return squareBitmap;
    }

    /**
     * Builds a .mp4 path under cn.calvitec/vout, in the same storage root choice as the fragments,
     * and passes it through FileUtil.uniquePath.
     */
    public final String createOutputPath(String baseName) {
        // The root folder is chosen from SDK level and isScopedStorage, the same way as for the
        // fragment paths.
        File outDir;
        if (Build.VERSION.SDK_INT > 29 && isScopedStorage) {
            outDir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            outDir = Environment.getExternalStorageDirectory();
        }
        outDir = new File(outDir, "cn.calvitec/vout/");
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        // The base name is joined under cn.calvitec/vout, and getUniquePath derives the final path
        // from name.mp4 so an existing output is not reused.
        String outfileName = android.support.v4.media.OutlinedHelpers.joinPath(outDir, new StringBuilder(), "/", baseName);
        outfileName = FileUtil.getUniquePath(outfileName + ".mp4");
        ActivityUtil.logVerboseConcat("outfileName is ", outfileName, "ConcatActivity");
        return outfileName;
    }

    /**
     * Adds a banner to adContainer when ads are enabled, the flag is "1" and the banner has not
     * been closed.
     */
    public final void loadBannerAd() {
        if (CalviTec.adEnabled && "1".equals(CalviTec.getAllAdFlag())) {
            CalviTec app = CalviTec.instance;
            if (adDismissed) {
                return;
            }

            if ("1".equals(CalviTec.getAllAdFlag())) {
                bannerView = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", bannerListener);
                adContainer.removeAllViews();
                adContainer.addView(bannerView);

                bannerView.loadAD();
            }
        }
    }

    /**
     * Uniform scale factor that fits the video inside the container. Example: 1080x1920 into
     * 1280x720 gives min(1.185, 0.375) = 0.375 and a result of 405x720.
     */
    public static int[] computeFitSize(int videoWidth, int videoHeight, int containerWidth, int containerHeight) {
        float scaleW = (float) containerWidth / videoWidth;
        float scaleH = (float) containerHeight / videoHeight;
        float scale = Math.min(scaleW, scaleH);
        // Math.round keeps sizes whole; 1920x1080 into 1280x720 gives exactly 1280x720.
        int newWidth = Math.round(videoWidth * scale);
        int newHeight = Math.round(videoHeight * scale);
        return new int[] { newWidth, newHeight };
    }

    /**
     * Confirm dialog shown when leaving during a run. Confirm stops ffmpeg and waits for its
     * thread; cancel just closes the dialog.
     */
    public final void showCancelDialog() {
        final MyDialog mDialog = new MyDialog(this);
        mDialog.show();
        TextView title = mDialog.findViewById(R.id.custom_dialog_title_text_view_id);
        TextView text = mDialog.findViewById(R.id.custom_dialog_message_text_view_id);
        Button cancel = mDialog.findViewById(R.id.custom_dialog_cancel_button_id);
        Button confirm = mDialog.findViewById(R.id.custom_dialog_confirm_button_id);
        title.setText(getString(R.string.dialog_title));
        text.setText(getString(R.string.dialog_message_quit));
        cancel.setText(getString(R.string.dialog_cancel));
        confirm.setText(getString(R.string.dialog_confirm));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mDialogButtonCancel onClick");
                mDialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mDialogButtonConfirm onClick");
                // The flag is set before stopping ffmpeg so the handler messages that follow stop
                // instead of queuing the next item.
                cancelled = true;
                if (transcodeBinder != null) {
                    transcodeBinder.exitFFmpegTranscode();
                    transcodeBinder.joinFFmpegTranscodeThread();
                    // The state becomes 102 only when a binder exists; without one, state stays
                    // 101.
                    state = 102;
                }
                mDialog.dismiss();
            }
        });
    }

    /**
     * The bar is looked up on first use and kept for later calls.
     */
    public final ProgressBar showProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
        return progressBar;
    }

    @Override
    public void onBackPressed() {
        Log.v("ConcatActivity", "onBackPressed");
        // During a run, back asks for confirmation instead of closing.
        if (state == 101) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets CalviTec.startTime each time this screen is created.
        CalviTec.startTime = 0L;

        registerReceiver(finishReceiver, new IntentFilter("cn.calvitec.calvitec.finish.activity"));

        // Binding with BIND_AUTO_CREATE starts the service if needed; transcodeBinder stays null
        // until onServiceConnected.
        serviceConnection = new MyServiceConnection();
        bindService(new Intent(this, Transcode.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // The custom title feature must be requested before setContentView, and setFeatureInt must
        // come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.my_concatenate_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_bar_concat);

        titleView = findViewById(R.id.my_title);
        // The screen stays on during work; the completion step clears this when the keep-screen-on
        // preference is off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        topProgressBar = findViewById(R.id.top_progress_bar);
        LinearLayout leftTextLayout = findViewById(R.id.title_left_layout);
        LinearLayout arrowModeSelectLayout = findViewById(R.id.title_button_layout);
        adContainer = findViewById(R.id.banner_ad_container);
        chooseVideoButton = findViewById(R.id.choose_video);
        startButton = findViewById(R.id.start_button);
        addDirImageView = findViewById(R.id.add_folder_image);
        // Below API 29 the folder button is hidden, though its listener is still attached.
        if (Build.VERSION.SDK_INT < 29) {
            addDirImageView.setVisibility(View.INVISIBLE);
        }
        backImageView = (ImageView) findViewById(R.id.my_back_image);
        moreImageView = findViewById(R.id.title_more_image);
        addVideoModeImageView = findViewById(R.id.add_video_mode_image);

        // The back icon acts like the back key: cancel dialog during a run, finish otherwise.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mBackImageView onClick");
                if (state == 101) {
                    showCancelDialog();
                } else {
                    finish();
                }
            }
        });

        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mMoreImageView onClick");
                RightPopWindow mp = new RightPopWindow(ConcatActivity.this, moreImageView);
                mp.showPopup();
            }
        });

        // Switches between the two ways of adding videos; the dialog text shows the current mode.
        addVideoModeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mAddVideoModeImageView onClick");
                final MyDialog cm = new MyDialog(ConcatActivity.this);
                cm.show();
                TextView title = cm.findViewById(R.id.custom_dialog_title_text_view_id);
                TextView text = cm.findViewById(R.id.custom_dialog_message_text_view_id);
                Button cancel = cm.findViewById(R.id.custom_dialog_cancel_button_id);
                Button confirm = cm.findViewById(R.id.custom_dialog_confirm_button_id);
                title.setText(getString(R.string.add_video_mode_title));
                text.setText(getString(getSharedPreferences("CalviTecPreference", MODE_PRIVATE)
                        .getBoolean("isClassicAddVideoMode", false)
                        ? R.string.add_video_mode_classic : R.string.add_video_mode_system));
                cancel.setText(getString(R.string.dialog_cancel));
                confirm.setText(getString(R.string.dialog_confirm));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cm.dismiss();
                    }
                });
                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences pref = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                        boolean addVidMode = pref.getBoolean("isClassicAddVideoMode", false);
                        // Flips the stored mode and saves it with apply().
                        pref.edit().putBoolean("isClassicAddVideoMode", !addVidMode).apply();
                        cm.dismiss();
                    }
                });
            }
        });

        addImageView = findViewById(R.id.add_image);
        // Opens the in-app list (31416) in classic mode, otherwise the system picker (31417). This
        // button is not blocked during a run.
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mAddImageView onClick");
                SharedPreferences pref = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                boolean addVidMode = pref.getBoolean("isClassicAddVideoMode", false);
                if (addVidMode) {
                    Intent intent = new Intent(ConcatActivity.this, VideoListActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    startActivityForResult(intent, 31416);
                } else {
                    openVideoPicker(ConcatActivity.this);
                }
            }
        });

        chooseVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mChooseVidBtn onClick");
                // Picking is refused while a run is in progress.
                if (state != 101) {
                    SharedPreferences pref = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
                    boolean addVidMode = pref.getBoolean("isClassicAddVideoMode", false);
                    if (addVidMode) {
                        Intent intent = new Intent(ConcatActivity.this, VideoListActivity.class);
                        intent.setAction(Intent.ACTION_MAIN);
                        startActivityForResult(intent, 31416);
                    } else {
                        openVideoPicker(ConcatActivity.this);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.toast_transcode_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
        });

        addDirImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mAddDirBtn onClick");
                if (state == 101) {
                    Toast.makeText(getApplicationContext(), R.string.toast_transcode_not_supported, Toast.LENGTH_SHORT).show();
                } else {
                    final MyDialog cm = new MyDialog(ConcatActivity.this);
                    cm.show();
                    // Reset before the folder dialog, so folder listings are flat unless changed
                    // elsewhere.
                    recursiveScan = false;
                    TextView title = cm.findViewById(R.id.custom_dialog_title_text_view_id);
                    TextView text = cm.findViewById(R.id.custom_dialog_message_text_view_id);
                    Button cancel = cm.findViewById(R.id.custom_dialog_cancel_button_id);
                    Button confirm = cm.findViewById(R.id.custom_dialog_confirm_button_id);
                    title.setText(getString(R.string.select_dir_title));
                    text.setText(getString(R.string.select_dir_message));
                    cancel.setText(getString(R.string.select_dir_cancel));
                    confirm.setText(getString(R.string.select_dir_confirm));
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chosen tree comes back as request 31418.
                            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 31418);
                            cm.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cm.dismiss();
                        }
                    });
                }
            }
        });

        // Validates the list, resets every item, and offers output options in a popup; the run
        // starts from the chosen option.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("ConcatActivity", "mStartBtn onClick");
                if (adapter != null && adapter.getCount() > 0) {
                    if (state != 101) {
                        currentIndex = 0;
                        // Every item's state goes back to 10 and its progress to 0, so old values
                        // are not shown; this happens before the two-item check.
                        for (int i = 0; i < mediaItems.size(); i++) {
                            mediaItems.get(i).state = 10;
                            mediaItems.get(i).progress = 0;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Joining needs at least two items.
                        if (mediaItems.size() < 2) {
                            Toast.makeText(getApplicationContext(), R.string.toast_need_at_least_two, Toast.LENGTH_SHORT).show();
                        } else {
                            View contentView = LayoutInflater.from(ConcatActivity.this).inflate(R.layout.p_layout_concat, null);
                            final PopupWindow popupWindow = ActivityHelper.createPopupWindow(contentView,
                                                                                           ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true, contentView);
                            popupWindow.setTouchable(true);
                            popupWindow.setOutsideTouchable(true);
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            TextView to_480P = contentView.findViewById(R.id.to_sdp);
                            ImageView tag_480P = contentView.findViewById(R.id.sdp_tag);
                            to_480P.setVisibility(View.VISIBLE);
                            tag_480P.setVisibility(View.VISIBLE);
                            TextView to_720P = contentView.findViewById(R.id.to_hdp);
                            ImageView tag_720P = contentView.findViewById(R.id.hdp_tag);
                            to_720P.setVisibility(View.VISIBLE);
                            tag_720P.setVisibility(View.VISIBLE);

                            TextView to_1080P = contentView.findViewById(R.id.to_fhd);
                            ImageView tag_1080P = contentView.findViewById(R.id.fhd_tag);
                            to_1080P.setVisibility(View.VISIBLE);
                            tag_1080P.setVisibility(View.VISIBLE);

                            TextView to_1440P = contentView.findViewById(R.id.to_qhd);
                            ImageView tag_1440P = contentView.findViewById(R.id.qhd_tag);
                            to_1440P.setVisibility(View.VISIBLE);
                            tag_1440P.setVisibility(View.VISIBLE);

                            TextView to_2160P = contentView.findViewById(R.id.to_uhd);
                            ImageView tag_2160P = contentView.findViewById(R.id.uhd_tag);
                            to_2160P.setVisibility(View.VISIBLE);
                            tag_2160P.setVisibility(View.VISIBLE);

                            TextView to_4320P = contentView.findViewById(R.id.to_euhd);
                            ImageView tag_4320P = contentView.findViewById(R.id.euhd_tag);
                            to_4320P.setVisibility(View.VISIBLE);
                            tag_4320P.setVisibility(View.VISIBLE);
                            TextView to_framerate = contentView.findViewById(R.id.to_framerate);
                            ImageView tag_framerate = contentView.findViewById(R.id.framerate_tag);
                            TextView from_original = contentView.findViewById(R.id.from_original);
                            TextView from_list = contentView.findViewById(R.id.from_list);

                            // Each opening of the popup resets skipScan to false.
                            skipScan = false;

                            // Each option passes its own index, 0 to 8, to
                            // ResolutionClickListener.
                            to_480P.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 0));
                            to_720P.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 1));
                            to_1080P.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 2));
                            to_1440P.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 3));
                            to_2160P.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 4));
                            to_4320P.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 5));
                            to_framerate.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 6));
                            from_original.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 7));
                            from_list.setOnClickListener(new ResolutionClickListener(ConcatActivity.this, popupWindow, 8));

                            // Shown at the bottom-right, 2 pixels from the edge and 100dp up.
                            popupWindow.showAtLocation(startButton, Gravity.BOTTOM | Gravity.RIGHT,
                                                       2, DensityUtil.dip2px(100.0F) + 0);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.toast_transcode_not_supported, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_no_video_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        SharedPreferences pref = getSharedPreferences("CalviTecPreference", MODE_PRIVATE);
        // The storage preference is read once here, so a change takes effect the next time the
        // activity is created.
        isScopedStorage = pref.getBoolean("isSupportAndroidR", false);

        listView = (ListView) findViewById(R.id.video_listView);
        listView.setOnItemClickListener(new ConcatItemClickListener(this));
        // The initial state 100 leaves every button free to use.
        state = 100;
        adDismissed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.support.v4.media.OutlinedHelpers.logVerbose("requestCode is ", requestCode, ",resultCode is ", resultCode, "ConcatActivity");
        switch (requestCode) {
            // The returned URL list is matched against CalviTec.videoGridItems.
            case 31416:
                // Result from VideoListActivity (request 31416). Only URLs found in
                // CalviTec.videoGridItems that have a thumbnail are kept, in the returned order, so
                // mediaItems and itemList stay aligned.
                if (data == null) {
                    // With no result data, the current list is kept.
                    break;
                }
                ArrayList<String> videoListUrl = data.getStringArrayListExtra("cn.calvitec.calvitec.batchedVideoList");
                List<Map<String, Object>> backupVideosThumbnailList = CalviTec.videoGridItems;
                if (backupVideosThumbnailList == null || backupVideosThumbnailList.size() <= 0) {
                    break;
                }
                Log.d("ConcatActivity", "onActivityResult : backupVideosThumbnailList.size() = " + backupVideosThumbnailList.size());
                // Each pick replaces the whole list instead of adding to it.
                mediaItems.clear();
                itemList.clear();
                int k, m;
                for (k = 0; k < videoListUrl.size(); k++) {
                    boolean found = false;
                    m = 0;
                    while (m < backupVideosThumbnailList.size()) {
                        if (videoListUrl.get(k).equals(backupVideosThumbnailList.get(m).get("gridview_file_url"))) {
                            found = true;
                            break;
                        }
                        m++;
                    }
                    // URLs not present in the grid are skipped.
                    if (!found) {
                        continue;
                    }
                    Map<String, Object> videoItemsMap = new HashMap<>();
                    Bitmap thumbnailBitmap = (Bitmap) backupVideosThumbnailList.get(m).get("gridview_thumb_nail");
                    // Items without a thumbnail are skipped, so mediaItems and itemList gain
                    // entries together.
                    if (thumbnailBitmap == null) {
                        continue;
                    }
                    thumbnailBitmap = cropToSquare(thumbnailBitmap);
                    if (thumbnailBitmap == null) {
                        continue;
                    }
                    Log.d("ConcatActivity", "mVideoListUrl : " + videoListUrl.get(k) + ",width " + thumbnailBitmap.getWidth() + ",height " + thumbnailBitmap.getHeight());
                    videoItemsMap.put("concat_list_icon", thumbnailBitmap);
                    videoItemsMap.put("concat_list_file_name", FileUtil.getFileName(videoListUrl.get(k)));
                    // File.length() returns 0 for a path that does not exist, so such a file shows
                    // a zero size.
                    videoItemsMap.put("concat_list_file_size", FileUtil.formatFileSize(new File((String) backupVideosThumbnailList.get(m).get("gridview_file_url")).length()));
                    videoItemsMap.put("concat_list_progress_icon", BitmapFactory.decodeResource(getResources(), R.drawable.ffmpeg_logo));
                    itemList.add(videoItemsMap);
                    // Only the path and URI are set here; size, rotation and dimensions are filled
                    // in later by probing.
                    cn.calvitec.calvitec.util.LocalMediaItem item = new cn.calvitec.calvitec.util.LocalMediaItem();
                    item.fileIn = (String) backupVideosThumbnailList.get(m).get("gridview_file_url");
                    item.uriIn = (Uri) backupVideosThumbnailList.get(m).get("gridview_file_uri");
                    mediaItems.add(item);
                }
                // A new adapter is built over itemList itself, so later changes to the list show
                // after notifyDataSetChanged.
                adapter = new CustomSimpleAdapter(this, itemList, R.layout.p_layout_concat_item);
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Object data, String textRepresentation) {
                        if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                            ImageView iv = (ImageView) view;
                            iv.setImageBitmap((Bitmap) data);
                            return true;
                        }
                        if (view instanceof ProgressBar) {
                            Log.d("ConcatActivity", "view is ProgressBar.");
                        }
                        return false;
                    }
                });
                listView.setAdapter(adapter);
                // The add icon is hidden once a list has been loaded.
                addImageView.setVisibility(View.GONE);
                titleView = (TextView) findViewById(R.id.my_title);
                titleView.setText(getString(R.string.my_concatenate) + "(" + String.valueOf(itemList.size()) + ")");
                topProgressBar.setProgress(0);
                // The banner is loaded after the list appears.
                loadBannerAd();
                break;
            // A single pick comes in getData, several in ClipData.
            case 31417:
                if (data == null) {
                    break;
                }
                mediaItems.clear();
                itemList.clear();
                // Any exception for a single pick is caught and ignored, which leaves the list
                // empty.
                if (data.getData() != null) {
                    try {
                        Uri src = data.getData();
                        String path = FileUtil.getPathFromUri(this, src);
                        Map<String, Object> videoItemsMap = new HashMap<>();
                        Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
                        // With no thumbnail, the old adapter, which shares the cleared itemList,
                        // is refreshed to empty, and the break skips the rest of the case.
                        if (thumbnailBitmap == null) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        thumbnailBitmap = cropToSquare(thumbnailBitmap);
                        if (thumbnailBitmap == null) {
                            break;
                        }
                        Log.d("ConcatActivity", "mVideoListUrl : " + path + ",width " + thumbnailBitmap.getWidth() + ",height " + thumbnailBitmap.getHeight());
                        videoItemsMap.put("concat_list_icon", thumbnailBitmap);
                        videoItemsMap.put("concat_list_file_name", FileUtil.getFileName(path));
                        videoItemsMap.put("concat_list_file_size", FileUtil.formatFileSize(new File(path).length()));
                        videoItemsMap.put("concat_list_progress_icon", BitmapFactory.decodeResource(getResources(), R.drawable.ffmpeg_logo));
                        itemList.add(videoItemsMap);
                        cn.calvitec.calvitec.util.LocalMediaItem item = new cn.calvitec.calvitec.util.LocalMediaItem();
                        item.fileIn = path;
                        item.uriIn = src;
                        mediaItems.add(item);
                    } catch (Exception e) {
                    }
                } else {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        k = 0;
                        // The first item without a thumbnail stops the loop; items before it are
                        // kept.
                        while (k < clipData.getItemCount()) {
                            Uri src = clipData.getItemAt(k).getUri();
                            String path = FileUtil.getPathFromUri(this, src);
                            Map<String, Object> videoItemsMap = new HashMap<>();
                            Bitmap thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
                            if (thumbnailBitmap == null) {
                                break;
                            }
                            thumbnailBitmap = cropToSquare(thumbnailBitmap);
                            if (thumbnailBitmap == null) {
                                break;
                            }
                            Log.d("ConcatActivity", android.support.v4.media.OutlinedHelpers.builder("mVideoListUrl : ", path, ",width ")
                                    .append(thumbnailBitmap.getWidth()).append(",height ").append(thumbnailBitmap.getHeight())
                                    .toString());
                            videoItemsMap.put("concat_list_icon", thumbnailBitmap);
                            videoItemsMap.put("concat_list_file_name", FileUtil.getFileName(path));
                            videoItemsMap.put("concat_list_file_size", FileUtil.formatFileSize(new File(path).length()));
                            videoItemsMap.put("concat_list_progress_icon", BitmapFactory.decodeResource(getResources(), R.drawable.ffmpeg_logo));
                            itemList.add(videoItemsMap);
                            cn.calvitec.calvitec.util.LocalMediaItem item = new cn.calvitec.calvitec.util.LocalMediaItem();
                            item.fileIn = path;
                            item.uriIn = src;
                            mediaItems.add(item);
                            k++;
                        }
                    }
                }
                adapter = new CustomSimpleAdapter(this, itemList, R.layout.p_layout_concat_item);
                adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                    @Override
                    public boolean setViewValue(View view, Object data, String textRepresentation) {
                        if ((view instanceof ImageView) & (data instanceof Bitmap)) {
                            ImageView iv = (ImageView) view;
                            iv.setImageBitmap((Bitmap) data);
                            return true;
                        }
                        if (view instanceof ProgressBar) {
                            Log.d("ConcatActivity", "view is ProgressBar.");
                        }
                        return false;
                    }
                });
                listView.setAdapter(adapter);
                addImageView.setVisibility(View.GONE);
                titleView = (TextView) findViewById(R.id.my_title);
                titleView.setText(getString(R.string.my_concatenate) + "(" + String.valueOf(itemList.size()) + ")");
                loadBannerAd();
                break;
            case 31418:
                if (data == null) {
                    break;
                }
                // -1 is Activity.RESULT_OK; any other result is ignored.
                if (resultCode != -1) {
                    break;
                }

                // Takes persistable read permission for the chosen tree on a background thread. No
                // files are listed here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Uri treeUri = data.getData();
                        if (treeUri != null) {
                            getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                    }
                }).start();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the service and unregisters the receiver registered in onCreate.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While a run is in progress and the screen is hidden, the service is asked to go into the
        // foreground, naming this activity.
        if (state == 101 && transcodeBinder != null) {
            transcodeBinder.startServiceForeground(ConcatActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back stops foreground mode and lets CalviTec run its resume hook.
        CalviTec.onActivityResumed(this);
        if (transcodeBinder != null) {
            transcodeBinder.stopServiceForeground();
        }
    }

    /**
     * Called by the service with progress values. -200 means failure; 100 ends the current step.
     */
    @Override
    public void onProgress(int progress) {
        // A failure becomes message 6, which fails the fragment or, in state 103, ends the concat.
        if (progress == -200) {
            Message message = new Message();
            message.what = 6;
            transcodeHandler.sendMessage(message);
            return;
        }

        if (state == 101) {
            // Values from 0 to 100 update the current row's stored progress and its live bar while
            // the index is in range.
            if (progress >= 0 && progress <= 100 && 
                currentIndex >= 0 && currentIndex < listView.getCount()) {
                mediaItems.get(currentIndex).progress = progress;
                ProgressBar pb = mediaItems.get(currentIndex).progressBar;
                if (pb != null) {
                    pb.setProgress(progress);
                }
            }
        }

        // Only the first 100 after a lower value counts. Example: 98, 100, 100 sends a single
        // message, because the second 100 finds this.progress already at 100.
        if (progress >= 100 && this.progress != 100) {
            this.progress = progress;
            // A pending cancel is cleared and reported as a finished run (10).
            if (cancelled) {
                cancelled = false;
                Message message = new Message();
                message.what = 10;
                transcodeHandler.sendMessage(message);
            } else if (state == 103) {
                // In state 103 the 100 belongs to the concat, so message 10 is sent.
                Message message = new Message();
                message.what = 10;
                transcodeHandler.sendMessage(message);
            } else {
                // Otherwise a fragment has finished, so message 5 is sent.
                Message message = new Message();
                message.what = 5;
                transcodeHandler.sendMessage(message);
            }
        }
        // Storing every value, including lower ones, lets the next item's 100 trigger again.
        this.progress = progress;
    }

    /**
     * Receives probe fields as key/value pairs and stores them on the current item. Key 100 ends
     * the probe and -200 fails it.
     */
    @Override
    public void onMediaInfo(int key, String value) {
        // The log reads mediaItems at currentIndex, so currentIndex must point at a valid item
        // when this is called.
        android.support.v4.media.OutlinedHelpers.appendAndLogDebug(android.support.v4.media.OutlinedHelpers.builder("onListener probe key is ", key,
                ",mCurrentTranscodeItemIndex ").append(currentIndex).append(",file url is "),
                mediaItems.get(currentIndex).fileIn, "ConcatActivity");
        switch(key) {
            case -200:
                Message failMessage = new Message();
                failMessage.what = 3;
                this.transcodeHandler.sendMessage(failMessage);
                break;
            case 14:
                if (value != null && value.length() > 0) {
                    // Key 14 is read as a long, stored as the item's size and used for the CRC
                    // tag.
                    long fileSize = Long.parseLong(value);
                    this.mediaItems.get(currentIndex).size = fileSize;
                    String sizeText = this.getString(R.string.file_size) + FileUtil.formatFileSize(fileSize);
                    // The CRC is taken over the localized "file size" text plus the formatted
                    // size, not over the file, so files with the same formatted size get the same
                    // tag.
                    CRC32 crc = new CRC32();
                    crc.update(sizeText.getBytes());
                    // The tag is the decimal CRC value, from 0 up to 4294967295; its first six
                    // characters go into the fragment name.
                    this.mediaItems.get(currentIndex).crcTag = String.valueOf(crc.getValue());
                }
                break;
            case 21:
                // An empty width from the probe falls back to MediaMetadataRetriever, using the
                // path first, then the URI.
                if (value == null || value.length() == 0) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                    try {
                        String path = this.mediaItems.get(currentIndex).fileIn;
                        Uri uri = this.mediaItems.get(currentIndex).uriIn;
                        if (path != null) {
                            retriever.setDataSource(path);
                        } else if (uri != null) {
                            retriever.setDataSource(this, uri);
                        }
                    } catch (IllegalArgumentException e) {
                        ActivityUtil.logIllegalArgument("handleMessage : 21 , mmr IllegalArgumentException", e, "ConcatActivity");
                    }

                    // With no data source set, extractMetadata returns null; parseInt(null) then
                    // throws NumberFormatException, which is caught, so width stays as it was.
                    value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    ActivityUtil.releaseRetriever(retriever);
                }

                try {
                    int width = Integer.parseInt(value);
                    this.mediaItems.get(currentIndex).width = width;
                } catch (NumberFormatException e) {
                    Log.e("ConcatActivity", "handleMessage : 21 , parseInt NumberFormatException" + e);
                }
                break;
            // Height is handled the same way as width, with its own fallback and parse.
            case 22:
                if (value == null || value.length() == 0) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                    try {
                        String path = this.mediaItems.get(currentIndex).fileIn;
                        Uri uri = this.mediaItems.get(currentIndex).uriIn;
                        if (path != null) {
                            retriever.setDataSource(path);
                        } else if (uri != null) {
                            retriever.setDataSource(this, uri);
                        }
                    } catch (IllegalArgumentException e) {
                        ActivityUtil.logIllegalArgument("handleMessage : 22 , mmr IllegalArgumentException", e, "ConcatActivity");
                    }

                    value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    ActivityUtil.releaseRetriever(retriever);
                }

                try {
                    int height = Integer.parseInt(value);
                    this.mediaItems.get(currentIndex).height = height;
                } catch (NumberFormatException e) {
                    Log.e("ConcatActivity", "handleMessage : 22 , parseInt NumberFormatException" + e);
                }
                break;
            // Key 24 stores the frame rate text when it is not empty.
            case 24:
                if (value != null && value.length() > 0) {
                    this.mediaItems.get(currentIndex).frameRate = value;
                }
                break;
            // Key 33 stores the rotation text that addVideoFilter and the size step check for "90"
            // or "270".
            case 33:
                if (value != null && value.length() > 0) {
                    this.mediaItems.get(currentIndex).rotation = value;
                }
                break;
            // The probe is finished, so message 2 lets transcodeHandler work out the item's size
            // and move on.
            case 100:
                Message doneMessage = new Message();
                doneMessage.what = 2;
                this.transcodeHandler.sendMessage(doneMessage);
                break;
            default:
                break;
        }
    }
}
