/*
 * Keeps the media session's title, text, play state and artwork in step with playback. The
 * presenter built in the constructor calls back into the StandardControls methods, and goPlay and
 * goPause feed update. update merges the new values into the remembered fields, loads artwork
 * asynchronously when its URL changes, and pushes the merged state to the media session helper. A
 * missing bitmap is replaced by a default image that is decoded once.
 */
package com.calravel.pma.feature.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.core.resizer.Resizer;
import com.calravel.pma.core.resizer.Size;
import com.calravel.pma.feature.player.presenter.PlayerControlPresenterForNotification;
import com.calravel.rbm.data.Segment;

public class NotificationHelper implements View.StandardControls {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = "NotificationHelper";
    /**
     * Decoded on first use and shared by all instances.
     */
    private static Bitmap defaultArtImage;

    String mTitle = "";
    String mText = "";
    Boolean mIsPlaying = false;
    String mImageUrl = "";
    /**
     * Holds the last loaded bitmap, so after a URL change the old image is still sent until the
     * new load completes.
     */
    Bitmap mCachedImageBitmap;
    private final Presenter mPresenter;

    public NotificationHelper(Player player) {
        mPresenter = new PlayerControlPresenterForNotification(player, this, null, null, null);
    }

    @Override
    public void goStart() {
    }

    @Override
    public void goPlay() {
        // In live mode only the play state changes, because the null arguments keep the current
        // title, text and image.
        if (App.getAudioService().isLiveMode()) {
            update(null, null, null, true);
        } else {
            Segment segment = App.getAudioService().getSegment();
            // An on-demand segment's null title or image URL becomes "", and the empty URL clears
            // the artwork.
            final String title = segment.isNewsFeed() ? "News" : "On Demand";
            update(title, Strings.nullToEmpty(segment.getTitle()), Strings.nullToEmpty(segment.getImageUrl()), true);
        }
    }

    @Override
    public void goStop() {
    }

    @Override
    public void goPause() {
        update(null, null, null, false);
    }

    @Override
    public void showDisabledPause() {
    }

    public Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * A null argument keeps the current value, while an empty imageUrl clears the artwork.
     */
    public void update(String title, String text, String imageUrl, Boolean isPlaying) {
        if (title != null) mTitle = title;
        if (text != null) mText = text;
        if (isPlaying != null) mIsPlaying = isPlaying;

        if (!LangUtils.equals(imageUrl, mImageUrl) && imageUrl != null) {
            mImageUrl = imageUrl;
            if (imageUrl.isEmpty()) {
                mCachedImageBitmap = null;
            } else {
                final String url = resize(imageUrl);
                ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String url, android.view.View view, Bitmap loadedImage) {
                        // The result is used only if its URL, passed through
                        // Resizer.getThisOrOriginalUrl, still equals mImageUrl, so a load for an
                        // image that has since been replaced is dropped.
                        if (!LangUtils.equals(Resizer.getThisOrOriginalUrl(url), mImageUrl)) return;
                        mCachedImageBitmap = loadedImage;
                        updateMediaSession(mTitle, mText, mImageUrl, mCachedImageBitmap);
                    }
                });
            }
        } else if (imageUrl != null && imageUrl.isEmpty()){
            mImageUrl = "";
            mCachedImageBitmap = null;
        }

        updateMediaSession(mTitle, mText, mImageUrl, mCachedImageBitmap);
    }

    static void updateMediaSession(CharSequence title, CharSequence text, String imageUrl, Bitmap bitmap) {
        final Player player = App.ctx().player();
        // Live mode sends -1 as the duration instead of the player's duration.
        final long duration = player.isLiveMode() ? -1 : player.getDuration();

        Bitmap artBitmap = bitmap == null ? getDefaultArtImage() : bitmap;
        App.ctx().getMediaSessionHelper().updateMediaSessionIfNeeded(title, text, duration, imageUrl, artBitmap);
    }

    private static Bitmap getDefaultArtImage() {
        int appIconId = getAppIconId();
        if (defaultArtImage == null) {
            defaultArtImage = BitmapFactory.decodeResource(Ctx.res(), appIconId);
        }
        return defaultArtImage;
    }

    private static String resize(String imageUrl) {
        return Resizer.createResizerUriOrNull(imageUrl, Size.Ratio1x1, 100, Resizer.Justify.NONE, null);
    }

    public static int getAppIconId() {
        return R.drawable.default_album_art;
    }

}
