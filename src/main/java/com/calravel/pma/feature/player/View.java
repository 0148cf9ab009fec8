/*
 * Deprecated callback interfaces a presenter uses to drive player widgets: play and pause
 * controls, a loading indicator, seek buttons, a seek bar with elapsed and remaining time, and a
 * live versus on-demand switch. A view implements only the groups it shows, as NotificationHelper
 * does with StandardControls.
 */
package com.calravel.pma.feature.player;

import com.calravel.rbm.data.Station;

@Deprecated
public interface View {
    @Deprecated
    interface StandardControls {

        void goStart();

        void goPlay();

        void goStop();

        void goPause();

        void showDisabledPause();

    }

    @Deprecated
    interface PlayerBufferView {
        void showLoadingIndicator(boolean bw);
    }

    @Deprecated
    interface FfRwControls {
        void setSeekBkwdButtonEnabled(boolean enable);

        void setSeekFrwdButtonEnabled(boolean enable);
    }

    @Deprecated
    interface SeekBarControls {

        void setSeekMaxPos(long seekMaxPos);

        void setSeekCurrentPos(long seekCurrentPos);

        void setSeekAvailablePos(long seekAvailablePos);

        void showPassedTime(long currentTime);

        void showRemainingTime(long time);
    }

    @Deprecated
    interface LiveOnDemandSwitch {
        void goLive(Station station);

        void goOnDemand();
    }

}
