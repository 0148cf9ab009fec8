package com.calravel.pma.feature.registration.entity;

import com.annimon.stream.Optional;
import com.calravel.rbm.Credentials;

/**
 * Credential storage, the skip count and the form's configuration for the registration feature.
 */
public interface RegistrationModel {

    boolean isValidEmail(String email);

    Optional<Credentials> getCreds();

    void storeCreds(Credentials creds);

    void clearCreds();

    /**
     * Counts one more skip of the form.
     */
    void countSkip();

    /**
     * Null when no form is to be shown.
     */
    FormConfig getRegistrationFormConfig();

    boolean isRegistrationFormEnabled();
}
