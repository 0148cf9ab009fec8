/*
 * Opens a media asset by id: it shows a progress dialog, loads the asset on an IO thread, turns it
 * into a ViewInfo, and then on the main thread either starts the video player or the backup
 * activity. A static dialog reference makes a second open call while a load is in progress do
 * nothing. The dialog is cleared when the load ends, whether it succeeds or fails.
 */
package com.calravel.pma.feature.pbs.mm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.main.view.VideoPlayerActivity;
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager;
import com.calravel.pma.feature.pbs.mm.presenters.ShowInteractor;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class PbsMmAssetLaunchHelper {

    /**
     * Shared by every caller. While it is non-null and showing, open ignores new requests.
     */
    private static Dialog progress;
    private static final String TAG = "PbsMmAssetLaunchHelper";

    public static void open(Context ctx, String assetId, AnalyticData data) {
        if (progress == null || !progress.isShowing()) {
            final Dialog dialog = ProgressDialog.show(ctx, null, Res.str(R.string.progress_message));
            progress = dialog;
            Single.fromCallable(() -> loadDataFromNetwork(assetId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(() -> {
                        if (dialog.isShowing() && !isGone(ctx)) dialog.dismiss();
                        if (progress == dialog) progress = null;
                    })
                    .subscribe(
                            info -> {
                                // The result is dropped if the launching activity is gone by the
                                // time loading finishes.
                                if (!isGone(ctx)) onRequestSuccess(ctx, info, data);
                            },
                            e -> onRequestFailure(ctx, e));
        }
    }

    /**
     * A non-Activity context is never treated as gone.
     */
    private static boolean isGone(Context ctx) {
        return ctx instanceof Activity
                && (((Activity) ctx).isFinishing() || ((Activity) ctx).isDestroyed());
    }

    private static ViewInfo loadDataFromNetwork(String mAssetId) {
        PbsMediaManager api = new PbsMediaManager();
        // Blocks on the network call, which is why open subscribes on the IO scheduler. A null
        // ViewInfo becomes an error, so it reaches onRequestFailure and not onRequestSuccess.
        ViewInfo videoInfo = ShowInteractor.createVideoViewInfo(api.api().getAsset(mAssetId).blockingGet());
        if (videoInfo == null) throw LangUtils.error("Can't find load video info");
        return videoInfo;
    }

    private static void onRequestFailure(Context ctx, Throwable requestException) {
        // Every failure shows the same generic toast, and the exception itself is not used.
        App.toast(ctx.getString(R.string.pbs__mm_asset_launch_helper_error_loading_video));
    }

    public static void onRequestSuccess(Context ctx, ViewInfo i, AnalyticData data) {
        // The child security check runs before either launch path, based on the "kids" scope.
        App.ctx().model().getChildSecurity().check(i.isForKids());
        // data must be non-null here, since its fields are read on the player path.
        if (i.video.isRight()) {
            Map<String, String> metadata = new HashMap<>(6);
            metadata.put("METADATA_KEY_AD_INDEX", null);
            // The ad layout is set only when launched from "LiveFragment", using the parent name.
            // Otherwise it and the ad index stay null.
            metadata.put("METADATA_KEY_AD_LAYOUT", "LiveFragment".equals(data.parentType) ? data.parentName : null);
            metadata.put("METADATA_KEY_PBS_ASSET_SLUG", i.slug);
            metadata.put("METADATA_KEY_PBS_ASSET_TITLE", i.title);
            metadata.put("METADATA_KEY_PBS_SHOW_SLUG", i.showSlug);
            metadata.put("METADATA_KEY_PBS_SHOW_TITLE", i.showTitle);

            VideoPlayerActivity.Arguments args = new VideoPlayerActivity.Arguments();
            args.setImageUrl(i.image);
            args.setDescription(i.description);
            args.setVideoUrl(i.video.getRight().url());
            args.setVideoUrlForCast(i.video.getRight().urlForCast());
            args.setVideoTitle(i.title);
            args.setVideoSubtitle(i.subtitle);
            args.setVideoCollection(i.showTitle);
            args.setShareUrl(i.webPage);
            args.setParentName(data.parentName);
            args.setParentType(data.parentType);
            args.setAdTagUri(i.adTagUrl);
            args.setMetadata(metadata);
            // The passport flag is passed along so the player launch can apply its membership
            // check.
            args.startWithPassportCheck(ctx, i.passport);
        } else {
            final String backup = i.video.getLeft();
            PbsVideoBackupActivity.start(ctx, backup);
        }
    }

    /**
     * Carries the screen name and type that launched the asset, for the player arguments and ad
     * metadata.
     */
    public static class AnalyticData {

        public String parentName;
        public String parentType;

        public AnalyticData() {
        }

        public AnalyticData(String parentName, String parentType) {
            this.parentName = parentName;
            this.parentType = parentType;
        }
    }

    static class OpenVideoResult {
        public final boolean forKids;
        public final ViewInfo videoInfo;

        OpenVideoResult(boolean forKids, ViewInfo videoInfo) {
            this.forKids = forKids;
            this.videoInfo = videoInfo;
        }
    }
}
