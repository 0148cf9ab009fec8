package com.calravel.pma.feature.registration.interactor;

import com.calravel.commons.func.trycatch.Try;
import com.calravel.pma.feature.registration.entity.FormConfig;
import com.calravel.pma.feature.registration.entity.FormData;

/**
 * Blocking calls (they reach the RBM server); the view model runs them off the main thread.
 */
public interface Interactor {

    /**
     * Makes sure the app has an account; the result is the form to show, or null for none.
     */
    Try<FormConfig> checkLogin();

    /**
     * Makes the account the user's own: its login becomes the email.
     */
    Try<Void> register(FormData formData);

    /**
     * The user skipped the form.
     */
    Try<Void> register();
}
