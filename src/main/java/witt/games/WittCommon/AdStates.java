/*
 * Codes 0 to 12 form one unbroken sequence across formats: init 0, interstitial 1–4, rewarded 5–9,
 * banner 10–11 and revenue 12. Each value is used once, so the receiver can tell states apart by
 * number alone.
 */
package witt.games.WittCommon;

/**
 * Ad states sent to Unity in AdEventDataInfo.adState. The unprefixed load/play states are the
 * interstitial's.
 */
public class AdStates {
    public static final int InitOk = 0;
    public static final int LoadSuccess = 1;
    public static final int LoadFailed = 2;
    public static final int PlayError = 3;
    public static final int Closed = 4;
    public static final int Reward_LoadSuccess = 5;
    public static final int Reward_LoadFailed = 6;
    public static final int Reward_PlayError = 7;
    public static final int Reward_Completed = 8;
    public static final int Reward_Closed = 9;
    public static final int Banner_LoadSuccess = 10;
    public static final int Banner_LoadFailed = 11;
    public static final int Ad_Revenue = 12;
}
