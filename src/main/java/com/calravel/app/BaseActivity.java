package com.calravel.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import com.calravel.App;
import com.calravel.commons.android.app.Ctx;
import com.calravel.model.MetricsModel;
import com.calravel.model.Model;
import com.calravel.pma.core.navigation.AppNavigator;
import com.calravel.pma.feature.alarm.data.AlarmService;
import com.calravel.service.StationsCacheService;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

/**
 * Base of the app's activities: the model and metrics from the graph, the screen's navigator
 * attached while it is resumed, the child-security check and the orientation rule.
 */
@AndroidEntryPoint
public abstract class BaseActivity extends Hilt_BaseActivity {
    @Inject AlarmService alarmService;
    @Inject MetricsModel metricsModel;
    @Inject Model model;
    /** Set by the launcher activity while the app starts. */
    protected boolean isStarting;

    private boolean childSecurityCheckEnabled = true;
    private boolean resumedAfterCreate = false;
    private AppNavigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected fields are filled during super.onCreate, so model is only usable after this
        // call.
        super.onCreate(savedInstanceState);
        if (!isAllowedToRotate()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A screen without content of its own for kids ends the kids' content; screens that know
        // better turn this off before super.onCreate and report through ChildSecurity themselves.
        if (childSecurityCheckEnabled) {
            model.getChildSecurity().check(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (navigator != null) {
            App.ctx().getNavigation().getNavigatorHolder().setNavigator(navigator);
        }
        // The flag belongs to the instance, so an activity recreated after a configuration change
        // runs onResumePostCreate again.
        if (!resumedAfterCreate) {
            resumedAfterCreate = true;
            onResumePostCreate();
        }
    }

    @Override
    protected void onPause() {
        // The navigator is detached before super.onPause, so requests made while this screen is
        // paused do not reach it.
        if (navigator != null) {
            App.ctx().getNavigation().getNavigatorHolder().removeNavigator();
        }
        super.onPause();
    }

    /** Runs once, on the first onResume after onCreate. */
    protected void onResumePostCreate() {
    }

    /** Phones stay in portrait; larger screens may rotate. */
    protected boolean isAllowedToRotate() {
        // SCREENLAYOUT_SIZE values rise from small to xlarge; an undefined size (0) counts as
        // smaller and keeps portrait.
        return Ctx.screenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** To be called before super.onCreate to take effect. */
    public void setChildSecurityCheckEnabled(boolean enabled) {
        childSecurityCheckEnabled = enabled;
    }

    /** The navigator that handles navigation requests while this screen is resumed. */
    public void setNavigator(AppNavigator navigator) {
        this.navigator = navigator;
        // Before the screen is resumed, onResume attaches the navigator instead.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            App.ctx().getNavigation().getNavigatorHolder().setNavigator(navigator);
        }
    }

    /** This activity, for code written for fragments and activities alike. */
    public BaseActivity getActivity() {
        return this;
    }

    public Model getModel() {
        return model;
    }

    public MetricsModel getMetricsModel() {
        return metricsModel;
    }

    public AlarmService getAlarmService() {
        return alarmService;
    }

    @Deprecated
    public StationsCacheService getStationsService() {
        return App.getStationsService();
    }
}
