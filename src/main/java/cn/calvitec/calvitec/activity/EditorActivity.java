/*
 * Runs a video cut screen. Opening a video reads its length and size with MediaMetadataRetriever,
 * then timeline frames are extracted off the UI thread, and cutAt splits the segment under the
 * seek bar position, which is in milliseconds. segmentData is the one segment list: it backs the
 * list adapter, is merged by getMergedRanges for the badge and the export, and is snapshotted
 * after each cut, with cutRecords and both cut point views updated alongside. Export writes an
 * ffconcat list and sends ffmpeg arguments to the bound transcode service; progress returns
 * through onProgress, and the state field gates cuts and exports.
 */
package cn.calvitec.calvitec.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import cn.calvitec.calvitec.R;
import cn.calvitec.calvitec.badgeview.BadgeView;
import cn.calvitec.calvitec.edit.ClipRange;
import cn.calvitec.calvitec.edit.CutPointView;
import cn.calvitec.calvitec.edit.ExtractFrameThread;
import cn.calvitec.calvitec.transcode.TranscodeBinderInterface;
import cn.calvitec.calvitec.transcode.TranscodeConnection;
import cn.calvitec.calvitec.util.BitmapSaver;
import cn.calvitec.calvitec.util.FileUtil;
import cn.calvitec.calvitec.util.MyDialog;
import cn.calvitec.calvitec.util.TimeFormatter;

import callback.ProgressCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cut editor: the video is split at cut points into segments, each kept from its cut start to
 * its cut end; the kept ranges are joined into one file by the Transcode engine. States: 100 ready,
 * 101 reading frames, 102 exporting.
 */
public class EditorActivity extends Activity implements ProgressCallback {
    /**
     * The number of intervals the timeline is divided into; the fallback loop takes frames at
     * indexes 0 to FRAME_COUNT inclusive, which is why the progress bar max is FRAME_COUNT + 1.
     */
    static final int FRAME_COUNT = 9;

    public SimpleExoPlayer player;
    public PlayerView playerView;
    public Player.Listener playerListener;
    public ImageView videoImageView;
    /**
     * Each map holds list_start_time and list_end_time (the segment bounds, in ms),
     * list_cut_start_time and list_cut_end_time (the kept range, in ms), plus two percentages.
     * cutAt keeps the segments adjacent and in time order, which getMergedRanges relies on when it
     * joins touching ranges.
     */
    public List<Map<String, Integer>> segmentData = new ArrayList<>();
    public CutPointView cutPointView;
    /**
     * Both cut point views receive the same percentage mark, at the same index, on every cut.
     */
    public CutPointView cutPointManager;
    /**
     * Holds one ClipRange per half of each split; the records of a segment that is split again are
     * removed before its two halves are added.
     */
    public List<ClipRange> cutRecords = new ArrayList<>();
    /**
     * Each entry is a deep copy of segmentData taken after a cut, so later edits do not reach it.
     */
    public List<List<Map<String, Integer>>> undoStates = new ArrayList<>();
    public SimpleAdapter segmentAdapter;
    /**
     * When true, startConcat copies the streams instead of scaling them; it is cleared whenever
     * the resolution popup opens and after a successful export.
     */
    public boolean useFastCut;
    public String inputPath, outputFileName, outputExtension, outputFilePath;
    public TextView statusText, timeText;
    /**
     * hideProgress reads the cached frames 0 to thumbCounter - 1, so thumbCounter must match the
     * number of frame files written; durationMs is the source length in ms and also the seek bar's
     * max.
     */
    public int state, thumbCounter, durationMs;
    public ProgressBar progressBar;
    public BadgeView badgeView;
    public View segmentListView;
    public SeekBar timeSeekBar;
    public LinearLayout thumbnailLayout;
    /**
     * Replaced on each open after the old thread is quit; onDestroy releases it and quits it
     * safely.
     */
    public ExtractFrameThread frameThread;
    /**
     * Filled in asynchronously when the service connection reports its binder; startConcat calls
     * it directly, so the bind must have completed before an export.
     */
    public TranscodeBinderInterface transcodeBinder;

    /**
     * The lambda stores the binder when the connection delivers it; the connection is bound in
     * onCreate and unbound in onDestroy.
     */
    private final TranscodeConnection serviceConnection = new TranscodeConnection(binder -> transcodeBinder = binder);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Binding starts before any view setup, giving the service time to connect before the
        // first export.
        serviceConnection.bind(this);
        playerView = findViewById(R.id.editor_player_view);
        videoImageView = findViewById(R.id.main_activity_video_image_view_id);
        cutPointView = findViewById(R.id.main_activity_draw_point_view_id);
        cutPointManager = findViewById(R.id.editor_seek_point_view);
        statusText = findViewById(R.id.main_activity_transcoding_text_view_id);
        timeText = findViewById(R.id.main_activity_current_time_text_view_id);
        progressBar = findViewById(R.id.main_activity_extract_progressbar_id);
        badgeView = findViewById(R.id.editor_badge_view);
        thumbnailLayout = findViewById(R.id.editor_thumbnail_layout);
        timeSeekBar = findViewById(R.id.main_activity_video_time_seekbar_id);
        segmentListView = findViewById(R.id.main_activity_list_view_id);
        // The player view becomes visible only once playback actually starts; nothing here hides
        // it again.
        playerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) playerView.setVisibility(View.VISIBLE);
            }
        };
        // Binds four keys of each segment map to the row's four text views; the two progress keys
        // are not shown by this adapter.
        segmentAdapter = new SimpleAdapter(this, segmentData, R.layout.editor_list_item,
                new String[]{"list_start_time", "list_end_time", "list_cut_start_time", "list_cut_end_time"},
                new int[]{R.id.list_item_start_time_text_view_id, R.id.list_item_end_time_text_view_id,
                        R.id.list_item_cut_start_time_text_view_id, R.id.list_item_cut_end_time_text_view_id});
        segmentAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                ((TextView) view).setText(TimeFormatter.formatMinuteSecond((Integer) data));
                // Returning true stops SimpleAdapter from applying its own text binding
                // afterwards.
                return true;
            }
        });
        ((ListView) segmentListView).setAdapter(segmentAdapter);
        ((ListView) segmentListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The popup receives the tapped row's index and its kept range, read from the same
                // map the row shows.
                Map<String, Integer> segment = segmentData.get(position);
                new PopupWindowInfo(EditorActivity.this, parent, inputPath, position,
                        segment.get("list_cut_start_time"), segment.get("list_cut_end_time")).show();
            }
        });

        findViewById(R.id.editor_activity_back_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.editor_activity_help_image_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EditorActivity.this, EditorHelpActivity.class));
            }
        });
        findViewById(R.id.main_activity_tools_play_image_view_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PlayPopup(EditorActivity.this, v, inputPath, outputFilePath).show();
            }
        });
        findViewById(R.id.main_activity_open_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("video/*");
                // Request code 31415 is the one matched in onActivityResult.
                startActivityForResult(pick, 31415);
            }
        });
        findViewById(R.id.main_activity_tools_cut_text_view_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seek bar's progress is already in ms, because openVideo sets its max to
                // durationMs.
                cutAt(timeSeekBar.getProgress());
            }
        });
        findViewById(R.id.main_activity_do_transcode_btn_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResolutionPopup(v);
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The time text follows every change, but a frame is requested only for user
                // drags, and only once a frame thread exists.
                timeText.setText(TimeFormatter.formatMinuteSecond(progress));
                if (fromUser && frameThread != null) {
                    frameThread.seekFrame(progress, 2, new ExtractFrameThread.BitmapCallBack() {
                        @Override
                        public void onComplete(Bitmap b, long position) {
                            // The frame arrives off the UI thread, so showing it is posted to the
                            // UI thread.
                            runOnUiThread(new ShowFrameRunnable(EditorActivity.this, b));
                        }

                        @Override
                        public void onProgress(int index, int size) {
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalviTec.onActivityResumed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored; the picked content Uri is turned into a file
        // path before opening.
        if (requestCode == 31415 && data != null && data.getData() != null) {
            openVideo(FileUtil.getPathFromUri(this, data.getData()));
        }
    }

    @Override
    protected void onDestroy() {
        // The frame thread is released and quit before the player and the service binding are let
        // go.
        if (frameThread != null) {
            frameThread.release();
            frameThread.quitSafely();
        }
        if (player != null) player.release();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /** Reads the length and size, then the timeline frames; ExtractCallback sets up the segment. */
    public void openVideo(String path) {
        // Metadata is read before any state changes, so an unreadable file leaves the current
        // video and its segments untouched.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing metadata value makes parseInt throw a NumberFormatException; like a
            // failing setDataSource, it is a RuntimeException and ends in the toast below.
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // The size goes into the shared CalviTec fields that fitOutputToShortSide reads when
            // an export size is chosen.
            CalviTec.srcVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            CalviTec.srcVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.media_not_supported, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Runs on both paths, including the early return after the toast.
            ActivityUtil.releaseRetriever(retriever);
        }
        inputPath = path;
        CalviTec.inFilePath = path;
        // The default output name is the source name without its extension, followed by _cut, and
        // it keeps the source extension.
        outputFileName = FileUtil.getFileNameWithoutExtension(path) + "_cut";
        outputExtension = FileUtil.getFileExtension(path);
        // All per-video cut state is cleared together, so segments, records and marks start empty
        // and stay index-aligned.
        segmentData.clear();
        cutRecords.clear();
        cutPointView.points.clear();
        cutPointManager.points.clear();
        thumbnailLayout.removeAllViews();
        segmentAdapter.notifyDataSetChanged();
        timeSeekBar.setMax(durationMs);
        thumbCounter = 0;
        // While in state 101, cutAt and startTranscodeOrConfirm refuse with a toast.
        state = 101;
        statusText.setText(R.string.editor_extracting);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(FRAME_COUNT + 1);
        progressBar.setProgress(0);
        // The previous thread is quit before the field is replaced, so two extractions never share
        // the field.
        if (frameThread != null) frameThread.quit();
        frameThread = new ExtractFrameThread();
        frameThread.prepare(path);
        final ExtractCallback callback = new ExtractCallback(this);
        // A non-null decoder after prepare means the frame thread can extract FRAME_COUNT frames
        // over 0 to durationMs itself, reporting to the same callback as the fallback.
        if (frameThread.decoder != null) {
            frameThread.extractFrames(0, durationMs, FRAME_COUNT, 4, callback);
            return;
        }
        // No decoder for this video: the platform's retriever takes the same frames.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever frames = new MediaMetadataRetriever();
                try {
                    frames.setDataSource(inputPath);
                    for (int i = 0; i <= FRAME_COUNT; i++) {
                        // Frame i is taken at durationMs * i / FRAME_COUNT ms, converted to
                        // microseconds; for a 90000 ms video that is 0, 10000000 and so on up to
                        // 90000000 µs. Casting to long keeps the products from overflowing int,
                        // and OPTION_CLOSEST_SYNC picks the nearest sync frame, not an exact one.
                        Bitmap frame = frames.getFrameAtTime((long) durationMs * i / FRAME_COUNT * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // A null frame is skipped, yet progress is still reported for that index;
                        // both calls run on this background thread, not the UI thread.
                        if (frame != null) callback.onComplete(frame, 0);
                        callback.onProgress(i, FRAME_COUNT + 1);
                    }
                } finally {
                    ActivityUtil.releaseRetriever(frames);
                }
            }
        }).start();
    }

    /** Hides the bar and shows the saved frames along the timeline. */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // Each thumbnail gets zero width and weight 1, so all of them share the row equally.
        // decodeFile returns null for a missing or unreadable file, which leaves that view empty.
        for (int i = 0; i < thumbCounter; i++) {
            ImageView thumb = new ImageView(this);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setImageBitmap(BitmapFactory.decodeFile(BitmapSaver.getSdCardParentPath() + "/" + i + ".cache"));
            thumbnailLayout.addView(thumb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Splits the segment holding timeMs in two; both halves record the cut point. */
    public void cutAt(int timeMs) {
        // Cutting needs an opened video whose frames have finished loading, which is state 100.
        if (inputPath == null || state != 100) {
            Toast.makeText(this, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a segment that strictly contains timeMs is split; a time on a boundary or outside
        // every segment ends the loop silently.
        for (int i = 0; i < segmentData.size(); i++) {
            Map<String, Integer> segment = segmentData.get(i);
            int start = segment.get("list_start_time");
            int end = segment.get("list_end_time");
            if (timeMs <= start || timeMs >= end) continue;
            int cutStart = segment.get("list_cut_start_time");
            int cutEnd = segment.get("list_cut_end_time");
            // The left half ends its kept range no later than the cut, and the right half starts
            // it no earlier. For a 0-10000 segment kept at 2000-8000, a cut at 5000 gives 0-5000
            // kept 2000-5000 and 5000-10000 kept 5000-8000. A cut at 1000 gives a left kept range
            // of 2000 to 1000, which segment() clamps to an empty 2000-2000.
            segmentData.set(i, segment(start, timeMs, cutStart, Math.min(cutEnd, timeMs)));
            segmentData.add(i + 1, segment(timeMs, end, Math.max(cutStart, timeMs), cutEnd));
            // Removes any earlier record whose bounds exactly match the segment just split;
            // scanning backward keeps removals from skipping entries.
            for (int r = cutRecords.size() - 1; r >= 0; r--) {
                if (cutRecords.get(r).start == start && cutRecords.get(r).end == end) cutRecords.remove(r);
            }
            // Both halves are recorded with the cut time as their third value.
            cutRecords.add(new ClipRange(start, timeMs, timeMs));
            cutRecords.add(new ClipRange(timeMs, end, timeMs));
            // Marks are percentages of the whole video; the long product avoids int overflow. For
            // example, 5000 of 20000 ms gives 25.
            int mark = (int) ((long) timeMs * 100 / durationMs);
            // Inserting at the split segment's index keeps the marks in time order, because every
            // earlier mark lies before this segment and every later mark after it.
            cutPointView.points.add(i, mark);
            cutPointManager.points.add(i, mark);
            cutPointView.invalidate();
            cutPointManager.invalidate();
            segmentAdapter.notifyDataSetChanged();
            updateBadge();
            // The snapshot is taken after the split, so each entry holds the segments as they
            // stand after a cut.
            pushUndoState();
            return;
        }
    }

    /**
     * end must exceed start, or the percentage divisions throw. cutEnd is raised to cutStart so a
     * kept range is never negative, and both progress values are whole percentages of the segment
     * length, rounded down.
     */
    private static Map<String, Integer> segment(int start, int end, int cutStart, int cutEnd) {
        HashMap<String, Integer> map = new HashMap<>();
        map.put("list_start_time", start);
        map.put("list_end_time", end);
        map.put("list_cut_start_time", cutStart);
        map.put("list_cut_end_time", Math.max(cutStart, cutEnd));
        map.put("list_progress_low", (cutStart - start) * 100 / (end - start));
        map.put("list_progress_high", (Math.max(cutStart, cutEnd) - start) * 100 / (end - start));
        return map;
    }

    /** The kept part of each segment, in order; parts that touch are joined into one range. */
    public List<IntPair> getMergedRanges() {
        List<IntPair> ranges = new ArrayList<>();
        for (Map<String, Integer> segment : segmentData) {
            int cutStart = segment.get("list_cut_start_time");
            int cutEnd = segment.get("list_cut_end_time");
            // Empty kept ranges, as produced by the clamping in segment(), add nothing to the
            // export.
            if (cutEnd <= cutStart) continue;
            IntPair last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
            // A range that begins exactly where the previous one ended extends it. Kept 2000-5000
            // and then 5000-8000 become one 2000-8000, while 2000-4000 and 6000-8000 stay
            // separate, so ffmpeg gets fewer entries.
            if (last != null && last.second == cutStart) {
                last.second = cutEnd;
            } else {
                IntPair pair = new IntPair();
                pair.first = cutStart;
                pair.second = cutEnd;
                ranges.add(pair);
            }
        }
        return ranges;
    }

    /** The badge shows the length of what is kept. */
    public void updateBadge() {
        int total = 0;
        // Merging does not change the total; it is the sum of the non-empty kept lengths, in ms.
        for (IntPair range : getMergedRanges()) total += range.second - range.first;
        badgeView.setBadgeText(getString(R.string.szszcsj) + TimeFormatter.formatMinuteSecond(total));
    }

    /** Records the segments as they are now. */
    public void pushUndoState() {
        List<Map<String, Integer>> copy = new ArrayList<>();
        // Each map is copied, so the snapshot shares no map with segmentData.
        for (Map<String, Integer> segment : segmentData) copy.add(new HashMap<>(segment));
        undoStates.add(copy);
    }

    private void showResolutionPopup(View anchor) {
        View view = getLayoutInflater().inflate(R.layout.editor_resolution_popup, null);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.resolution_popup_window_240p_text_view_id).setOnClickListener(new ResolutionListener240(this, popup));
        view.findViewById(R.id.resolution_popup_window_360p_text_view_id).setOnClickListener(new ResolutionListener360(this, popup));
        view.findViewById(R.id.resolution_popup_window_480p_text_view_id).setOnClickListener(new ResolutionListener480(this, popup));
        view.findViewById(R.id.resolution_popup_576p_text_view_id).setOnClickListener(new ResolutionListener576(this, popup));
        view.findViewById(R.id.resolution_popup_window_720p_text_view_id).setOnClickListener(new ResolutionListener720(this, popup));
        view.findViewById(R.id.resolution_popup_window_960p_text_view_id).setOnClickListener(new ResolutionListener960(this, popup));
        view.findViewById(R.id.resolution_popup_window_1080p_text_view_id).setOnClickListener(new ResolutionListener1080(this, popup));
        view.findViewById(R.id.resolution_popup_window_original_text_view_id).setOnClickListener(new OriginalResolutionListener(this, popup));
        view.findViewById(R.id.resolution_popup_window_original_fast_copy_text_view_id).setOnClickListener(new FastCutListener(this, popup));
        // Cleared on every opening, so a fast cut chosen for an earlier export does not carry over
        // to this one.
        useFastCut = false;
        popup.showAsDropDown(anchor);
    }

    public void updateOutputSize(int size) {
        // Sets the shared output size that startConcat passes to the scale filter.
        CalviTec.fitOutputToShortSide(size);
    }

    public String buildOutputPath(String name, String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.calvitec/cutout");
        // Called on every export; a folder that already exists is left as it is.
        dir.mkdirs();
        return new File(dir, name + "." + extension).getPath();
    }

    /** Exports at once, or asks first when the output exists (keep both / overwrite). */
    public void startTranscodeOrConfirm() {
        if (inputPath == null || state != 100) {
            Toast.makeText(this, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        // The path is rebuilt from the stored name and extension on every export.
        outputFilePath = buildOutputPath(outputFileName, outputExtension);
        // A free path starts the export at once; state 102 blocks further cuts and exports until
        // onProgress returns the state to 100.
        if (!new File(outputFilePath).exists()) {
            statusText.setText(R.string.ckexport);
            state = 102;
            startConcat();
            return;
        }
        // Otherwise the export waits on the dialog, whose two buttons receive their listeners
        // next.
        MyDialog dialog = MyDialog.showFileExists(this);
        dialog.findViewById(R.id.custom_dialog_cancel_button_id).setOnClickListener(new CancelDialogListener(this, dialog));
        dialog.findViewById(R.id.custom_dialog_confirm_button_id).setOnClickListener(new ConfirmDialogListener(this, dialog));
    }

    /**
     * Joins the kept ranges: ffmpeg's concat list (cutcache/<output name>.cache) names the source
     * once per range with its in and out points; a fast cut copies the streams, else they are
     * scaled to the chosen size.
     */
    public void startConcat() {
        File list = new File(BitmapSaver.getSdCardParentPath(), FileUtil.getFileNameWithoutExtension(outputFilePath) + ".cache");
        // try-with-resources closes the list file before ffmpeg is asked to read it.
        try (FileWriter writer = new FileWriter(list)) {
            writer.write("ffconcat version 1.0\n");
            for (IntPair range : getMergedRanges()) {
                // Single quotes in the path become '\'' to fit ffconcat's quoting; times go from
                // ms to seconds, so a range of 2000-8000 writes inpoint 2.0 and outpoint 8.0.
                writer.write("file '" + inputPath.replace("'", "'\\''") + "'\ninpoint " + range.first / 1000.0
                        + "\noutpoint " + range.second / 1000.0 + "\n");
            }
        } catch (IOException e) {
            // A write failure takes the same -200 path as a failed transcode: the output path is
            // deleted and the state returns to 100.
            onProgress(-200);
            return;
        }
        // -y lets ffmpeg overwrite an existing output without asking, and -safe 0 lets the concat
        // demuxer accept the absolute path in the list.
        List<String> args = new ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-f", "concat", "-safe", "0",
                "-i", list.getPath(), "-max_muxing_queue_size", "1024"));
        if (useFastCut) {
            args.addAll(java.util.Arrays.asList("-c", "copy"));
        } else {
            // The scale filter uses CalviTec.outVideoWidth and outVideoHeight, which
            // updateOutputSize computes from the chosen short side.
            args.addAll(java.util.Arrays.asList("-vf", "scale=" + CalviTec.outVideoWidth + ":" + CalviTec.outVideoHeight));
        }
        args.add(outputFilePath);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        // The callback is registered before the command starts, so no early progress is lost.
        transcodeBinder.setProgressCallback(this);
        // The argument count is passed along with the array.
        transcodeBinder.doFFmpegTranscode(args.toArray(new String[0]), args.size());
    }

    @Override
    public void onProgress(final int progress) {
        // Everything here touches views, so the update is posted to the UI thread whatever thread
        // reported it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failure deletes the output file, shows the failure text and allows cuts again;
                // the progress bar stays visible.
                if (progress == -200) {
                    statusText.setText(R.string.transcode_failed);
                    new File(outputFilePath).delete();
                    state = 100;
                } else if (progress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    statusText.setText(R.string.msg_task_complete_hint);
                    FileUtil.scanMediaFile(EditorActivity.this, outputFilePath);
                    state = 100;
                    useFastCut = false;
                } else {
                    // Values in between move the bar, whose max of 100 was set in startConcat.
                    progressBar.setProgress(progress);
                }
            }
        });
    }
}
