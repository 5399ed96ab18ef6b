package com.tornerel.tax.ads;

import com.tornerel.tax.report.EventReporter;

/**
 * The callback handed with a rewarded video's PLAY_COMPLETE report: RewardVerifyCallback tells
 * helper.rewardListener whether the server found the reward valid.
 */
public class RewardAdapter implements EventReporter.Callback {
    public final Helper helper;

    public RewardAdapter(RewardListener rewardListener) {
        this.helper = new Helper(rewardListener);
    }

    public interface RewardListener {
        void onAdReward();

        void onAdRewardFailed();
    }

    public static class Helper {
        public final RewardListener rewardListener;

        public Helper(RewardListener rewardListener) {
            this.rewardListener = rewardListener;
        }
    }
}
