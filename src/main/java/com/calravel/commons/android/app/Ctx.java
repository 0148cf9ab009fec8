package com.calravel.commons.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.BoolRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The application context and what code without a context of its own needs of it. */
public final class Ctx {
    /** Request codes must fit in the lower 16 bits. */
    private static final AtomicInteger sRequestCode = new AtomicInteger(0x100);

    private Ctx() {}

    public static Context get() {
        return BaseApp.getInstance();
    }

    /** One of the Configuration.SCREENLAYOUT_SIZE_* values. */
    public static int screenSize() {
        return screenSize(get());
    }

    /** One of the Configuration.SCREENLAYOUT_SIZE_* values, of this context's configuration. */
    public static int screenSize(Context context) {
        // The mask keeps only the size bits; the layout's other flags share the same int.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static Resources res() {
        return get().getResources();
    }

    public static String str(@StringRes int id) {
        return res().getString(id);
    }

    public static boolean resBool(@BoolRes int id) {
        return res().getBoolean(id);
    }

    public static int resInt(@IntegerRes int id) {
        return res().getInteger(id);
    }

    /** The activity this context is or wraps, or null. */
    @Nullable
    public static Activity activity(Context context) {
        Context c = context;
        // Follows the wrapper chain down; a context that is no wrapper ends the search with null.
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** The FragmentActivity this context is or wraps, or null. */
    @Nullable
    public static FragmentActivity fragmentActivity(Context context) {
        final Activity activity = activity(context);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    /** A request code no other request of this process uses. */
    public static int nextRequestCode() {
        // Codes run from 0x101 up to 0xffff, then wrap to 0x100, so a code comes round again after
        // 65,280 calls.
        return sRequestCode.updateAndGet(code -> code >= 0xffff ? 0x100 : code + 1);
    }

    /** Starts the activity on subscription and gives its result once it finishes. */
    public static Single<ActivityResult> startActivityForResult(ComponentActivity activity, Intent intent) {
        return Single.create(emitter -> {
            // The callback needs the launcher that register returns, so it is reached through this
            // holder.
            final AtomicReference<ActivityResultLauncher<Intent>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register(
                    "Ctx.startActivityForResult#" + nextRequestCode(),
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Unregistering on the result and on disposal leaves no callback in the
                        // registry either way.
                        launcher.get().unregister();
                        emitter.onSuccess(new ActivityResult(result.getResultCode(), result.getData()));
                    }));
            emitter.setCancellable(() -> launcher.get().unregister());
            launcher.get().launch(intent);
        });
    }
}
