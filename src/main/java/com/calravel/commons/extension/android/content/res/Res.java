/*
 * Wraps a Context's Resources and package name so integer, boolean and string resources can be
 * looked up by name. Each lookup first resolves the name with getIdentifier and yields an empty
 * optional when Android reports id 0, meaning no match. The static helpers instead read resources
 * from BaseApp.getInstance() or Ctx.get(), or, for drawables, from a Context passed on each call.
 */
package com.calravel.commons.extension.android.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.annimon.stream.Optional;
import com.annimon.stream.OptionalBoolean;
import com.annimon.stream.OptionalInt;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.android.app.Ctx;

import java.util.Objects;

public class Res {

    public static final String DEF_TYPE_DIMEN = "dimen";

    public static final String DEF_TYPE_INTEGER = "integer";
    public static final String DEF_TYPE_STRING = "string";
    public static final String DEF_TYPE_BOOL = "bool";

    public static final String DEF_TYPE_DRAWABLE = "drawable";

    /**
     * Both are captured once at construction, so name lookups search only this package.
     */
    private final Resources res;
    private final String packageName;

    private Res(Context ctx) {
        this.res = ctx.getResources();
        this.packageName = ctx.getPackageName();
    }

    public static Res get(Context ctx) {
        return new Res(ctx);
    }

    public Resources resources() {
        return res;
    }

    /**
     * Empty when no integer resource has that name; otherwise the resolved id goes through
     * Resources.getInteger.
     */
    public OptionalInt getInt(String id) {
        return getIdentifier(id, DEF_TYPE_INTEGER).
                map(res::getInteger);
    }

    /**
     * Goes through a boxed Boolean and unboxes it into an OptionalBoolean; empty when the name
     * does not resolve.
     */
    public OptionalBoolean getBoolean(String id) {
        return getIdentifier(id, DEF_TYPE_BOOL).mapToObj(res::getBoolean).
                mapToBoolean(Boolean::booleanValue);
    }

    public Optional<String> getString(String id) {
        return getIdentifier(id, DEF_TYPE_STRING).mapToObj(res::getString);
    }

    /**
     * typeName must match the resource type, e.g. "string" for R.string entries, and id is the
     * bare name.
     */
    public OptionalInt getIdentifier(String id, String typeName) {
        final int resId = res.getIdentifier(id, typeName, packageName);
        return resId != 0 ? OptionalInt.of(resId) : OptionalInt.empty();
    }

    @Deprecated
    @NonNull
    public static Resources get() {
        return BaseApp.getInstance().getResources();
    }

    @Deprecated
    @NonNull
    public static String str(@StringRes int res) {
        return get().getString(res);
    }

    /**
     * args fill the string's format specifiers, e.g. "%1$d items" with 3 gives "3 items".
     */
    @NonNull
    public static String str(@StringRes int res, Object... args) {
        return get().getString(res, args);
    }

    @Deprecated
    public static boolean bool(@BoolRes int res) {
        return get().getBoolean(res);
    }

    @Deprecated
    public static int intg(@IntegerRes int res) {
        return get().getInteger(res);
    }


    @ColorInt
    public static int color(@ColorRes int clr) {
        return ContextCompat.getColor(Ctx.get(), clr);
    }

    public static Drawable getDrawableByName(Context ctx, String name) {
        return ctx.getResources().getDrawable(getDrawableId(ctx, name));
    }

    /**
     * Returns 0 when the context's own package has no drawable with that name.
     */
    public static int getDrawableId(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name, DEF_TYPE_DRAWABLE, ctx.getPackageName());
    }
}
