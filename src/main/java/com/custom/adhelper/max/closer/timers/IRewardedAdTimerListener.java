/*
 * Receives the rewarded-ad timer once its visible time has run out.
 */
package com.custom.adhelper.max.closer.timers;

public interface IRewardedAdTimerListener
{
    public void OnRewardedAdTimeElapsed(RewardedAdActivityTimer adActivityTimer);
}
