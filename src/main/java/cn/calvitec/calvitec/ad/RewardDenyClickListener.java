/*
 * Click handler for a deny button; each click only writes a verbose log line under the
 * TecentRewardAD tag.
 */
package cn.calvitec.calvitec.ad;

import android.util.Log;
import android.view.View;

class RewardDenyClickListener implements View.OnClickListener {
    private TecentRewardAD owner;

    public RewardDenyClickListener(TecentRewardAD tecentRewardAD) {
        this.owner = tecentRewardAD;
    }
    @Override
    public void onClick(View v) {
        Log.v("TecentRewardAD", "denyBtn onClick");
    }
}
