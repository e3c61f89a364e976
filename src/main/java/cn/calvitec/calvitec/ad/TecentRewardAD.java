/*
 * Wraps a reward video ad. Once the ad loads, the listener checks that it is valid and posts a
 * message to the handler, which shows it. Clicks and granted rewards store the current time in the
 * CalviTecPreference preferences. The rewardAD field is assigned from outside, by a click listener
 * that builds and loads the ad with this object's context and listener.
 */
package cn.calvitec.calvitec.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

public class TecentRewardAD {
    public Context context;
    /**
     * 激励视频广告实例
     */
    public RewardVideoAD rewardAD;

    public TecentRewardAD(Context context) {
        this.context = context;
    }

    /**
     * 激励视频广告监听器
     */
    public RewardVideoADListener rewardListener = new RewardVideoADListener() {
        @Override
        public void onADLoad() {
            Log.i("TecentRewardAD", "激励视频加载成功");
            // Only a still-valid ad is shown; otherwise the load ends without any display.
            if (rewardAD.isValid()) {
                Message msg = new Message();
                msg.what = -800;
                // Showing goes through the handler so that showAD runs on the thread that built
                // this object, whose Looper the Handler(Callback) constructor binds to.
                handler.sendMessage(msg);
            }
        }

        /**
         * 显示激励视频
         */
        @Override
        public void onADShow() {
            Log.i("TecentRewardAD", "激励视频展示");

        }

        @Override
        public void onADExpose() {
            Log.i("TecentRewardAD", "激励视频播放完成");
        }

        /**
         * 激励视频广告页面关闭
         */
        @Override
        public void onADClose() {
            Log.i("TecentRewardAD", "激励视频关闭");
        }

        /**
         * 激励视频广告被点击
         */
        @Override
        public void onADClick() {
            Log.i("TecentRewardAD", "激励视频被点击");
            SharedPreferences prefs = context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Stores the click time in epoch milliseconds; commit writes synchronously on the
            // calling thread.
            editor.putLong("lastRewardOnClickTime", System.currentTimeMillis());
            editor.commit();
        }

        /**
         * 激励视频触发激励
         */
        @Override
        public void onReward(Map<String, Object> map) {
            Log.i("TecentRewardAD", "激励视频奖励发放");
            SharedPreferences prefs = context.getSharedPreferences("CalviTecPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Stores the reward time in epoch milliseconds, under a key separate from the click
            // time.
            editor.putLong("lastRewardPlayOverTime", System.currentTimeMillis());
            editor.commit();
        }

        @Override
        public void onVideoCached() {
            Log.i("TecentRewardAD", "激励视频缓存完成");

        }

        /**
         * 激励视频播放完毕
         */
        @Override
        public void onVideoComplete() {
            Log.i("TecentRewardAD", "激励视频播放完成");

        }

        @Override
        public void onError(AdError adError) {
            Log.i("TecentRewardAD", "激励视频错误：" + adError);

        }
    };

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -800:
                    rewardAD.showAD();
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback; -800 is
            // the only code acted on.
            return false;
        }
    });

}
