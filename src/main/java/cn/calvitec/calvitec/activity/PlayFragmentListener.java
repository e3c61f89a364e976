/*
 * Plays the segment selected in the popup between its cut start and cut end, at normal speed with
 * sound, on the editor's shared player. The popup state supplies the path, context and cut times;
 * a valid range becomes one clipped MediaItem that replaces the player's current content.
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
 * 播放整个分段视频点击事件侦听器
 */
class PlayFragmentListener implements View.OnClickListener {
    private final PopupWindowInfo outer;

    PlayFragmentListener(PopupWindowInfo outer) {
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
        // Only a non-negative start strictly before the end is played; otherwise a toast reports
        // failure and the player is left untouched.
        if (startPositionMs < 0 || startPositionMs >= endPositionMs) {
            Log.v("EditorActivity", "playFragmentVideo exception , startPositionMs " + startPositionMs +
                    " endPositionMs " + endPositionMs);
            Toast.makeText(activity, R.string.item_play_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        if (activity.player == null) {
            activity.player = new SimpleExoPlayer.Builder(activity).build();
        }
        // 1倍速
        PlaybackParameters playbackParameters = new PlaybackParameters(1.0f, 1.0f);
        activity.player.setPlaybackParameters(playbackParameters);
        // Volume and speed are reset here because the fast-play listeners leave the shared player
        // muted at 2x.
        activity.player.setVolume(1.0f);
        activity.playerView.setPlayer(activity.player);
        activity.playerView.setControllerAutoShow(false);
        activity.playerView.hideController();
        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(path)
                .setClipStartPositionMs(startPositionMs)
                .setClipEndPositionMs(endPositionMs)
                .build();
        // setMediaItem replaces any playlist loaded by the all-fragments listeners.
        activity.player.setMediaItem(mediaItem);
        activity.player.prepare();
        activity.player.setPlayWhenReady(true);
        activity.player.addListener(activity.playerListener);
    }
}
