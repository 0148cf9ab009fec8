/*
 * Shows one station name at a time and rotates through the app model's station list. A
 * java.util.Timer started when the item view is attached, and cancelled when it is detached, ticks
 * every rotation period on its own thread and posts to a Handler made with the holder. The posted
 * step advances mCurrentStreamIndex, wraps it to 0 past the end and calls update, which reads the
 * station list again, ignores its list item argument and sets the prefixed title. The program text
 * is only its prefix.
 */
package com.calravel.pma.feature.main.view.live;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.feature.main.presentation.ListItem;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.rbm.impl.TimeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleHolder extends Holder {
    private final TextView mTitleTextView;
    private final TextView mProgramTextView;

    private int mCurrentStreamIndex;
    private Timer mTimer;
    private final Handler mHandler = new Handler();

    private ScheduleHolder(ViewGroup parent, HolderContext holderContext) {
        super(R.layout.item_live_schedule, parent);

        mTitleTextView = Ui.findView(itemView, R.id.title);
        mProgramTextView = Ui.findView(itemView, R.id.programTextView);

        // The rotation period comes from a resource in seconds and is read once per holder.
        final long rotationTime = TimeUtils.seconds(parent.getResources().getInteger(R.integer.stationLayoutScheduleRotationTime));
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleTimer(itemView, rotationTime);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Nulling the field lets the next attach start a fresh timer.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }


    @Override
    public void update(ListItem<StationLayout> listItem) {
        List<Station> streams = App.ctx().model().getStations();
        // The index also wraps here in case the station list shrank between ticks.
        if (streams.isEmpty()) {
            return;
        }
        if (mCurrentStreamIndex >= streams.size()) {
            mCurrentStreamIndex = 0;
        }
        Station stream = streams.get(mCurrentStreamIndex);

        Resources resources = itemView.getResources();
        String titleText = resources.getString(R.string.stationLayoutScheduleTitlePrefix);
        titleText += stream.getName();
        // No program details are appended; the program line shows the prefix alone.
        String programText = resources.getString(R.string.stationLayoutScheduleProgramPrefix);

        mTitleTextView.setText(titleText);
        mProgramTextView.setText(programText);
    }

    private void scheduleTimer(final View v, long rotationTime) {
        // Cancels any earlier timer so each holder runs at most one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Initial delay 0, so the first tick runs at once and moves the index from 0 to 1 before
        // the first display; with 3 stations the order shown is 1, 2, 0, 1, ...
        mTimer.schedule(new TimerTask() {
            public void run() {
                mHandler.post(new Runnable() {
                    public void run() {
                        showNextSchedule(v);
                    }
                });
            }
        }, 0, rotationTime);
    }

    private void showNextSchedule(View v) {
        mCurrentStreamIndex++;
        // Wraps when the index reaches the current list size, e.g. index 3 with 3 stations becomes
        // 0.
        if (App.ctx().model().getStations().size() <= mCurrentStreamIndex) {
            mCurrentStreamIndex = 0;
        }
        if (v != null) {
            update(null);
        }
    }
}
