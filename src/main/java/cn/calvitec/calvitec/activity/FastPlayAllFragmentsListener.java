/*
 * Builds a playlist of clips from the open video's merged ranges and plays it at double speed with
 * the sound muted, on the editor activity's shared player. The click handler reads the path and
 * context from the popup state it holds, asks EditorActivity for the merged ranges, turns each
 * valid range into a clipped MediaItem of the same file, and hands the list to the player,
 * creating the player on first use.
 */
package cn.calvitec.calvitec.activity;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import cn.calvitec.calvitec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速播放整部视频点击事件侦听器
 */
class FastPlayAllFragmentsListener implements View.OnClickListener {
    /**
     * Popup state shared with the other popup listeners; it supplies the popup to dismiss, the
     * file path and a context that must be an EditorActivity.
     */
    private final PopupWindowInfo outer;

    FastPlayAllFragmentsListener(PopupWindowInfo outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.popup.dismiss();
        String path = outer.path;
        Context context = outer.context;
        if (path == null) {
            Toast.makeText(context, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        EditorActivity activity = (EditorActivity) context;
        List<IntPair> mergedRanges = activity.getMergedRanges();
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < mergedRanges.size(); i++) {
            int startPositionMs = mergedRanges.get(i).first;
            int endPositionMs = mergedRanges.get(i).second;
            Log.v("EditorActivity", "fastPlayAllFragmentVideos startPositionMs " + startPositionMs +
                    ", endPositionMs " + endPositionMs);
            // Negative starts and empty or reversed ranges are skipped: for example 0..5000
            // becomes a clip, but 3000..3000 and 4000..2000 do not.
            if (startPositionMs < 0 || startPositionMs >= endPositionMs) {
                Log.v("EditorActivity", "fastPlayAllFragmentVideos item skip" +
                        ", startPositionMs " + startPositionMs +
                        " endPositionMs " + endPositionMs);
                continue;
            }
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(path)
                    .setClipStartPositionMs(startPositionMs)
                    .setClipEndPositionMs(endPositionMs)
                    .build();
            mediaItems.add(mediaItem);
        }
        // If every range was skipped, nothing is sent to the player.
        if (mediaItems.size() < 1) {
            Toast.makeText(activity, R.string.item_play_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.player == null) {
            activity.player = new SimpleExoPlayer.Builder(activity).build();
        }
        // 2倍速
        PlaybackParameters playbackParameters = new PlaybackParameters(2.0f, 1.0f);
        activity.player.setPlaybackParameters(playbackParameters);
        activity.playerView.setPlayer(activity.player);
        activity.playerView.setControllerAutoShow(false);
        activity.playerView.hideController();
        activity.player.setMediaItems(mediaItems, true);
        activity.player.prepare();
        activity.player.setPlayWhenReady(true);
        activity.player.addListener(activity.playerListener);
        // Muting is left on the shared player; the normal-speed listeners set the volume back to
        // 1.0.
        activity.player.setVolume(0.0f);
    }
}
