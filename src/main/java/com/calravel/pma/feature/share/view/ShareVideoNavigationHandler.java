/*
 * Handles a video share navigation request by showing the share dialog on the given activity,
 * using the request's link and message. handle returns null, so no follow-up navigation request is
 * produced.
 */
package com.calravel.pma.feature.share.view;

import androidx.fragment.app.FragmentActivity;

import com.calravel.pma.core.navigation.NavigationHandler;
import com.calravel.pma.core.navigation.NavigationRequest;
import com.calravel.pma.feature.share.presenter.ShareVideoNavigationRequest;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ShareVideoNavigationHandler implements NavigationHandler<ShareVideoNavigationRequest> {

    @Inject
    ShareVideoNavigationHandler() {
    }

    @Override
    public NavigationRequest handle(final FragmentActivity activity, final ShareVideoNavigationRequest request) {
        final ShareDialogHelper shareHelper = new ShareDialogHelper(activity, null, request.getLinkToContent(), request.getMessage());
        shareHelper.showShareDialog();
        return null;
    }
}
