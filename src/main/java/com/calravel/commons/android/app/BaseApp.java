package com.calravel.commons.android.app;

import android.app.Application;

/** The application base: gives the running application to code that has no context at hand. */
public abstract class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
