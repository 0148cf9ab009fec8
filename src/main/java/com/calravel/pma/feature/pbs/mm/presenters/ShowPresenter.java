/*
 * Creates its own ShowInteractor with itself as the callbacks, so every result arrives through the
 * Callbacks methods. Three maps keyed by gallery work together. mGalleries holds the list instance
 * each gallery was last given. mNext holds the token for that gallery's next page, or null once
 * the last page has loaded. mLoadingMore marks galleries whose next-page request is still pending.
 * loadMore sends a request only when a token exists and none is pending. onGenericResult then uses
 * that mark to either append to the shown list or replace it.
 */
package com.calravel.pma.feature.pbs.mm.presenters;

import android.util.Log;

import com.calravel.App;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives the show screen: asks the interactor for data and hands the results to the view. Each
 * gallery keeps the list the view shows, so a further page is appended to it and the view only
 * refreshes.
 */
public class ShowPresenter implements ShowScreen.Presenter, ShowScreen.Interactor.Callbacks {

    private static final String TAG = "ShowPresenter";

    private final ShowScreen.View mView;
    private final ShowScreen.Interactor mInteractor;

    /**
     * These lists are the same objects the view holds, so appending to one changes what the view
     * shows.
     */
    private final Map<ShowScreen.Gallery, List<ViewInfo>> mGalleries = new EnumMap<>(ShowScreen.Gallery.class);
    private final Map<ShowScreen.Gallery, ShowScreen.Interactor.Next> mNext = new EnumMap<>(ShowScreen.Gallery.class);
    private final Set<ShowScreen.Gallery> mLoadingMore = EnumSet.noneOf(ShowScreen.Gallery.class);

    public ShowPresenter(ShowScreen.View view) {
        mView = view;
        mInteractor = new ShowInteractor(this);
    }

    @Override
    public void loadShow(String showId) {
        mInteractor.loadShow(showId);
    }

    @Override
    public void loadRecent(String showId) {
        // Clearing the pending marks makes the next result for each gallery replace its list
        // rather than append. For example, if EPISODES was loading more when a new season is
        // picked, the new season's episodes connect a fresh list.
        mLoadingMore.clear();
        mInteractor.loadRecent(showId);
    }

    @Override
    public void selectSeason(String seasonId) {
        mLoadingMore.clear();
        mInteractor.loadSeason(seasonId);
    }

    @Override
    public void selectAsset(String assetId) {
        mInteractor.getVideo(assetId);
    }

    @Override
    public void loadMore(ShowScreen.Gallery gallery) {
        final ShowScreen.Interactor.Next next = mNext.get(gallery);
        // Set.add returns false when the gallery is already pending, so repeated calls before a
        // page arrives send only one request. A null token means either no page has loaded yet or
        // the last page was reached.
        if (next != null && mLoadingMore.add(gallery)) {
            mInteractor.loadMore(next);
        }
    }

    @Override
    public void onShowResult(ViewInfo info, List<Link> links, boolean isKidsAudience) {
        mView.setTitle(info.title);
        // A null description leaves the previous text in place.
        if (info.description != null) {
            mView.setDescription(info.description);
        }
        mView.setLinks(links, info.title);
        mView.enableChildSecurity(isKidsAudience);
    }

    @Override
    public void onShowError(Throwable error) {
        Log.w(TAG, "Can't load show", error);
        App.toast("Can't load the show");
    }

    @Override
    public void onHeaderInfo(ViewInfo info) {
        mView.setHeader(info);
    }

    @Override
    public void onSeasonsResult(List<ViewInfo> seasons, int selected) {
        mView.setSeasons(seasons, selected);
    }

    @Override
    public void onSeasonsError(Throwable error) {
        Log.w(TAG, "Can't load seasons", error);
    }

    @Override
    public void onGenericResult(Object client, List<ViewInfo> data, ShowScreen.Interactor.Next next) {
        // The client must be a Gallery, or the cast throws a ClassCastException.
        final ShowScreen.Gallery gallery = (ShowScreen.Gallery) client;
        // On the last page this stores null, which makes later loadMore calls for the gallery do
        // nothing.
        mNext.put(gallery, next);
        final List<ViewInfo> shown = mGalleries.get(gallery);
        // Results are appended only when the page was asked for through loadMore and the gallery
        // already has a list. For example, 20 episodes shown plus a final page of 20 leaves 40
        // entries, and hasMore becomes false.
        if (mLoadingMore.remove(gallery) && shown != null) {
            shown.addAll(data);
            mView.refreshGallery(gallery, next != null);
        } else {
            // The copy keeps later appends from altering the list the interactor passed in.
            final List<ViewInfo> infos = new ArrayList<>(data);
            mGalleries.put(gallery, infos);
            mView.connectGallery(gallery, infos, next != null);
        }
    }

    @Override
    public void onGenericError(Object client, Throwable error) {
        Log.w(TAG, "Can't load " + client, error);
        // Clearing the mark lets the user retry. mNext is untouched, so a retry requests the same
        // page again.
        mLoadingMore.remove((ShowScreen.Gallery) client);
    }

    @Override
    public void onGetVideoResult(ViewInfo info) {
        mView.gotoVideo(info);
    }

    @Override
    public void onGetVideoError(Throwable error) {
        Log.w(TAG, "Can't load video", error);
        App.toast("Can't load the video");
    }
}
