/*
 * Starts a reward video on each click. It builds a new RewardVideoAD from the owner's context and
 * listener, stores it on the owner, and loads it. The owner's rewardListener then shows the ad
 * once it loads.
 */
package cn.calvitec.calvitec.ad;

import android.util.Log;
import android.view.View;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

class RewardOkClickListener implements View.OnClickListener {
    private TecentRewardAD owner;

    public RewardOkClickListener(TecentRewardAD tecentRewardAD) {
        this.owner = tecentRewardAD;
    }

    @Override
    public void onClick(View v) {
        Log.v("TecentRewardAD", "okBtn onClick");
        owner.rewardAD = new RewardVideoAD(owner.context, "YOUR_REWARD_AD_PLACEMENT_ID", owner.rewardListener);
        owner.rewardAD.loadAD();
    }
}
