/*
 * Holds the display and playback data for one media asset as plain public fields, filled by
 * ShowInteractor and read by the launch helper.
 */
package com.calravel.pma.feature.pbs.mm.presenters.dto;

import android.net.Uri;

import com.google.common.base.Strings;
import com.calravel.commons.funx.Either;
import com.calravel.pma.feature.pbs.mm.presenters.ShowInteractor;

import java.util.Collections;
import java.util.Set;

public class ViewInfo {
    public String id;
    public String slug;
    public String title;
    public String subtitle;
    public String description;
    public String parentId;
    public String showTitle;
    public String showSlug;
    public String image;
    public String webPage;
    /**
     * Right holds a playable SelectedVideo, which goes to the player. Left holds a string that the
     * launch helper hands to the backup activity instead.
     */
    public Either<String, ShowInteractor.SelectedVideo> video;
    public Uri adTagUrl;
    public boolean passport;
    public long[] chapters;
    /**
     * Defaults to an empty set so isForKids can be called before any scopes are assigned.
     */
    public Set<String> scopes = Collections.emptySet();

    public boolean isForKids() {
        return scopes.contains("kids");
    }

    @Override
    public String toString() {
        return Strings.nullToEmpty(title);
    }
}
