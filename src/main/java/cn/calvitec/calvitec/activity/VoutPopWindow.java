/*
 * Holds one file's popup menu (play, share, details, rename) and the state of its detail view.
 * show() inflates the menu, gives each entry a listener that shares this object, and drops it
 * below anchorView. On message -100 the handler fills the detail TextViews. Mode 5 reads the file
 * as a GIF; other modes take metadata from MediaMetadataRetriever, falling back to ffprobe through
 * ManageVoutActivity's binder. width, height, duration and bitrate are shared fields overwritten
 * by each extraction before being formatted.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifDrawable;

public class VoutPopWindow {

	public Context context;
	public View anchorView;
	public PopupWindow popupWindow;
	/**
	 * Mode 5 switches the detail view to GIF handling; in RenameClickListener the mode also picks
	 * the target folder.
	 */
	public int mode = 0;

	// extracted video metadata for the currently shown detail dialog
	public int width = 0;
	public int height = 0;
	public String duration = "";
	/**
	 * Holds milliseconds as text after extraction and is then overwritten with the labelled
	 * display string.
	 */
	public String bitrate = "";    // unit bps
	public String filePath;

	public VoutPopWindow(Context context, View anchorView, String filePath, int mode) {
		this.context = context;
		this.anchorView = anchorView;
		this.filePath = filePath;
		this.mode = mode;
	}

	public void show() {
		View v = LayoutInflater.from(context).inflate(R.layout.popwindow_vout, null);
		// Focusable so the popup takes touches; with outside touch enabled, a tap elsewhere closes
		// it.
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// Every listener dismisses popupWindow first, so show() must have run before any entry can
		// be clicked.
		v.findViewById(R.id.batch_popup_window_play_text_view_id).setOnClickListener(new PlayClickListener(this));
		v.findViewById(R.id.batch_popup_window_share_text_view_id).setOnClickListener(new ShareClickListener(this));
		v.findViewById(R.id.batch_popup_window_info_text_view_id).setOnClickListener(new DetailClickListener(this));
		v.findViewById(R.id.batch_popup_window_rename_text_view_id).setOnClickListener(new RenameClickListener(this));
		popupWindow.showAsDropDown(anchorView);
	}

	/**
	 * Built with the no-argument-looper constructor, so it runs on the looper of the thread that
	 * creates this object.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only -100 is handled. The view fields it writes get no value in this class and must
			// be set before the message arrives.
			if (msg.what == -100) {
				if (5 == mode) {
					bitrateView.setVisibility(View.GONE);
					decoderView.setVisibility(View.VISIBLE);

					String title = context.getString(R.string.detail_name);
					title = title + FileUtil.getFileName(filePath);
					titleView.setText(title);
					
					File file = new File(filePath);
					// Size and date are written only for an existing file; otherwise those views
					// keep their prior text.
					if (file.exists()) {
						String length = FileUtil.formatFileSize(file.length());
						String size = context.getString(R.string.detail_size) + length;
						sizeView.setText(size);
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String formattedDate = sdf.format(file.lastModified());
						String createDate = context.getString(R.string.detail_create_date) + formattedDate;
						dateView.setText(createDate);
					}
					GifDrawable gifFromFile = null;
					try {
						// GifDrawable gives duration in milliseconds and the intrinsic size; on
						// IOException all three fields keep their earlier values.
						gifFromFile = new GifDrawable(filePath);
						duration = String.valueOf(gifFromFile.getDuration());
						width = gifFromFile.getIntrinsicWidth();
						height = gifFromFile.getIntrinsicHeight();
					} catch (IOException e) {
						e.printStackTrace();
					}

					String standTime = "00:00:00";
					if (duration != null && duration.length() > 0) {
						// For example duration "3725000" gives time 3725, hours 1, leftToSecond
						// 125, minutes 2, seconds 5, so "01:02:05".
						int time = Integer.parseInt(duration) / 1000;
						int days = time / (60 * 60 * 24);
						int leftToSecond = (time % (60 * 60 * 24));
						long hours = leftToSecond / (60 * 60);
						leftToSecond = time % (60 * 60);
						int minutes = leftToSecond / 60;
						int seconds = leftToSecond % 60;
						// at least has hour
						StringBuilder builder = new StringBuilder();
						builder.append(String.format("%02d", hours));
						builder.append(":");
						builder.append(String.format("%02d", minutes));
						builder.append(":");
						builder.append(String.format("%02d", seconds));
						standTime = builder.toString();
					}
					duration = context.getString(R.string.detail_duration) + standTime;
					durationView.setText(duration);

					String info = context.getString(R.string.info) + width + "x" + height;
					infoView.setText(info);
					
					if (gifFromFile != null) {
						String decoder = "";
						if (gifFromFile.getLoopCount() == 0) {
							decoder = context.getString(R.string.info_editor_sw_decoder);
						} else {
							decoder = context.getString(R.string.info_editor_hw_decoder);
						}

						decoder = context.getString(R.string.info_editor_decoder) + decoder;
						decoderView.setText(decoder);
						// Frees the GIF's native frame memory once the loop count has been read.
						gifFromFile.recycle();
					}
				} else {
					String title = context.getString(R.string.detail_name);
					title = title + FileUtil.getFileName(filePath);
					titleView.setText(title);

					File file = new File(filePath);
					if (file.exists()) {
						String length = FileUtil.formatFileSize(file.length());
						String size = context.getString(R.string.detail_size) + length;
						sizeView.setText(size);

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String formattedDate = sdf.format(file.lastModified());
						String createDate = context.getString(R.string.detail_create_date) + formattedDate;
						dateView.setText(createDate);
					}
					String path = context.getString(R.string.detail_path) + filePath;
					pathView.setText(path);

					// Fills width, height, duration and bitrate, from the retriever or the probe,
					// before they are formatted below.
					getVidInfoDuration();

					String standTime = "00:00:00";
					if (duration != null && duration.length() > 0) {

						// Same millisecond to hh:mm:ss conversion as the GIF branch; "61000"
						// becomes "00:01:01".
						int time = Integer.parseInt(duration) / 1000;
						int days = time / (60 * 60 * 24);
						int leftToSecond = (time % (60 * 60 * 24));
						long hours = leftToSecond / (60 * 60);
						leftToSecond = time % (60 * 60);
						long minutes = leftToSecond / 60;
						int seconds = leftToSecond % 60;
						// at least has hour
						StringBuilder builder = new StringBuilder();
						builder.append(String.format("%02d", hours));
						builder.append(":");
						builder.append(String.format("%02d", minutes));
						builder.append(":");
						builder.append(String.format("%02d", seconds));
						standTime = builder.toString();
					}
					duration = context.getString(R.string.detail_duration) + standTime;
					durationView.setText(duration);

					String info = context.getString(R.string.detail_info) + width + "x" + height;
					infoView.setText(info);

					// Grouped digits follow the default locale; with comma grouping, "1500000"
					// shows as "1,500,000 bps".
					if (bitrate != null && bitrate.length() > 0) {
						String bps = "";
						int bit = Integer.parseInt(bitrate);
						bps = String.format("%,d", bit);
						bps = context.getString(R.string.detail_bitrate) + bps + " bps";
						bitrateView.setText(bps);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Reads metadata through a file descriptor. If opening or setting the source throws
	 * IOException, only duration is cleared and the other fields keep their earlier values.
	 */
	void getVidInfoDuration() {
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		FileInputStream fis = null;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file.getAbsolutePath());
			retr.setDataSource(fis.getFD());
		} catch (IOException e) {
			duration = "";
			ActivityUtil.releaseRetriever(retr);
			return;
		} finally {
			// The stream is closed whether or not setDataSource succeeded, and extraction runs
			// after it is closed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String duration_t = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// ms
		String vidWidth_t = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String vidHeight_t = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		String vidBitrate_t = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		ActivityUtil.releaseRetriever(retr);
		Log.v(VoutPopWindow.class.getSimpleName(), "getVidInfoDuration 1 :" + vidWidth_t + "," + vidHeight_t + ", bps " + vidBitrate_t);
		// A null width means the retriever found no video track info, so every field comes from
		// the probe instead.
		if (vidWidth_t == null) {
			probeVidInfo();
			return;
		}

		bitrate = vidBitrate_t;
		duration = duration_t;
		// Height is parsed on the assumption that it is present whenever width is.
		width = Integer.parseInt(vidWidth_t);
		height = Integer.parseInt(vidHeight_t);
	}

	/**
	 * Where the platform retriever has no decoder for the file, the same fields come from ffprobe
	 * through ManageVoutActivity's Transcode binder. Its callbacks arrive on the probe's thread,
	 * so this waits for the closing key (100, or -200 on failure).
	 */
	private void probeVidInfo() {
		// Slots 1 to 22 receive values. Key 0, other negative keys, and keys of 23 or more are
		// dropped.
		final String[] info = new String[23];
		final CountDownLatch done = new CountDownLatch(1);
		TranscodeBinderInterface binder = ((ManageVoutActivity) context).binder;
		// Runs on the probe's thread; a closing key releases the latch so the waiting thread can
		// read the array.
		binder.setMediaInfoCallback((key, value) -> {
			if (key == 100 || key == -200) {
				done.countDown();
			} else if (key > 0 && key < info.length) {
				info[key] = value;
			}
		});
		String[] args = {"ffprobe", "-show_format", "-show_streams", "-i", filePath};
		binder.doFFmpegProbe(args, args.length);
		try {
			// Waits at most 10 seconds and ignores the result, so after a timeout the fields come
			// from whatever keys had arrived.
			done.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// key 12 is whole seconds, key 15 the bit rate, keys 21/22 width and height
		duration = info[12] == null ? "" : String.valueOf(Long.parseLong(info[12]) * 1000);
		bitrate = info[15];
		width = info[21] == null ? 0 : Integer.parseInt(info[21]);
		height = info[22] == null ? 0 : Integer.parseInt(info[22]);
	}

	/**
	 * These views are read by the handler; each one it touches for the current mode must be
	 * assigned before a -100 message.
	 */
	public TextView titleView;
	public TextView sizeView;
	public TextView extraView;
	public TextView infoView;
	public TextView durationView;
	public TextView dateView;
	public TextView pathView;
	public TextView bitrateView;
	public TextView decoderView;

}
