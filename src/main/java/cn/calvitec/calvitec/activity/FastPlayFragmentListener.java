/*
 * Plays the single segment chosen in the popup, from its cut start to its cut end, at double speed
 * and muted on the editor's shared player. It reads the path, context and cut times from the popup
 * state, checks the range, builds one clipped MediaItem of the open file and replaces whatever the
 * player held.
 */
package cn.calvitec.calvitec.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;

import cn.calvitec.calvitec.R;

/**
 * 快速播放整个分段视频点击事件侦听器
 */
class FastPlayFragmentListener implements View.OnClickListener {
    private final PopupWindowInfo outer;

    FastPlayFragmentListener(PopupWindowInfo outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        outer.popup.dismiss();
        String path = outer.path;
        if (path == null) {
            Toast.makeText(outer.context, R.string.open_file_first, Toast.LENGTH_SHORT).show();
            return;
        }
        EditorActivity activity = (EditorActivity) outer.context;
        int startPositionMs = outer.cutStartMs;
        int endPositionMs = outer.cutEndMs;
        // The cut range must start at 0 or later and end after its start; a range such as
        // 2000..2000 is rejected with a toast instead of playing.
        if (startPositionMs < 0 || startPositionMs >= endPositionMs) {
            Log.v("EditorActivity", "fastPlayFragmentVideo exception , startPositionMs " + startPositionMs +
                    " endPositionMs " + endPositionMs);
            Toast.makeText(activity, R.string.item_play_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        // The player is created lazily and then kept on the activity, so all four play listeners
        // reuse one instance.
        if (activity.player == null) {
            activity.player = new SimpleExoPlayer.Builder(activity).build();
        }
        // 2倍速
        PlaybackParameters playbackParameters = new PlaybackParameters(2.0f, 1.0f);
        activity.player.setPlaybackParameters(playbackParameters);
        activity.playerView.setPlayer(activity.player);
        activity.playerView.setControllerAutoShow(false);
        activity.playerView.hideController();
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(path)
                .setClipStartPositionMs(startPositionMs)
                .setClipEndPositionMs(endPositionMs)
                .build();
        activity.player.setMediaItem(mediaItem);
        activity.player.prepare();
        activity.player.setPlayWhenReady(true);
        activity.player.addListener(activity.playerListener);
        activity.player.setVolume(0.0f);
    }
}
