package com.calravel.pma.feature.pbs.mm.presenters;

import com.calravel.pma.feature.pbs.mm.data.net.dto.Link;
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo;

import java.util.List;

/** The show screen: its view, its presenter and the interactor that loads from Media Manager. */
public interface ShowScreen {

    /** The galleries of the screen, each a row of thumbnails. */
    enum Gallery { EPISODES, SPECIALS, EXTRAS, SHOW_EXTRAS }

    interface View {
        void setTitle(String cs);

        void setDescription(CharSequence cs);

        void setHeader(ViewInfo info);

        void setLinks(List<Link> links, String showName);

        /**
         * seasonIndex marks the season shown as selected.
         */
        void setSeasons(List<ViewInfo> seasons, int seasonIndex);

        /**
         * The view keeps this list; later pages are appended to it and then announced by
         * refreshGallery.
         */
        void connectGallery(Gallery gallery, List<ViewInfo> infos, boolean hasMore);

        void refreshGallery(Gallery gallery, boolean hasMore);

        void gotoVideo(ViewInfo info);

        void enableChildSecurity(boolean enable);
    }

    interface Presenter {
        void loadShow(String showId);

        void loadRecent(String showId);

        void selectSeason(String seasonId);

        void selectAsset(String assetId);

        void loadMore(Gallery gallery);
    }

    /**
     * Results and errors come back through Callbacks, not return values.
     */
    interface Interactor {
        void loadShow(String showId);

        void loadRecent(String showId);

        void loadSeason(String seasonId);

        void loadMore(Next next);

        void getVideo(String assetId);

        /** The next page of a gallery. */
        interface Next {
        }

        interface Callbacks {
            void onShowResult(ViewInfo info, List<Link> links, boolean isKidsAudience);

            void onShowError(Throwable error);

            void onHeaderInfo(ViewInfo info);

            void onSeasonsResult(List<ViewInfo> seasons, int selected);

            void onSeasonsError(Throwable error);

            /** A page of {@code client}'s gallery; {@code next} is null on the last page. */
            void onGenericResult(Object client, List<ViewInfo> data, Next next);

            /**
             * client is the gallery the failed request was for.
             */
            void onGenericError(Object client, Throwable error);

            void onGetVideoResult(ViewInfo info);

            void onGetVideoError(Throwable error);
        }
    }
}
