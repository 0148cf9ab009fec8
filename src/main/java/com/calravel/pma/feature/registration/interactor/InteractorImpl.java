/*
 * Gives the app a server account and turns it into the user's own. checkLogin and the skip path
 * call ensureAccount, which reuses stored credentials or creates an account whose login is the
 * session uid and whose password is random. register then changes that account's login to the
 * email, or creates a new account if nothing is stored. Credentials pass through store, which
 * persists them and sets them on the shared rbmApi.
 */
package com.calravel.pma.feature.registration.interactor;

import com.calravel.commons.func.trycatch.Try;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.common.uid.AppUidProvider;
import com.calravel.pma.feature.registration.entity.FormConfig;
import com.calravel.pma.feature.registration.entity.FormData;
import com.calravel.pma.feature.registration.entity.RegistrationModel;
import com.calravel.pma.feature.registration.entity.RegistrationModelImpl;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;
import com.calravel.rbm.data.User;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Registration against the RBM user API. Until the user registers, the app uses an account of its
 * own (login: the app's uid), so a registration updates that account rather than creating one.
 */
public class InteractorImpl implements Interactor {

    private final SettingsProvider settingsProvider;
    private final RbmApi rbmApi;
    private final AppUidProvider appUidProvider;
    private final RegistrationModel registration;

    /**
     * Builds the same dependencies from the Dependencies locator, for callers that don't use
     * injection.
     */
    public InteractorImpl() {
        this(Dependencies.get().settingsProvider(), Dependencies.get().rbmApi(), Dependencies.get().appUidProvider());
    }

    @Inject
    public InteractorImpl(SettingsProvider settingsProvider, RbmApi rbmApi, AppUidProvider appUidProvider) {
        this.settingsProvider = settingsProvider;
        this.rbmApi = rbmApi;
        this.appUidProvider = appUidProvider;
        // The model gets the same rbmApi and settingsProvider, so credentials set here are the
        // ones its calls see.
        this.registration = new RegistrationModelImpl(rbmApi, settingsProvider);
    }

    @Override
    public Try<FormConfig> checkLogin() {
        return Try.of(() -> {
            // Runs first so the shared rbmApi already carries credentials when the model is asked
            // for the form config.
            ensureAccount();
            return registration.getRegistrationFormConfig();
        });
    }

    @Override
    public Try<Void> register(FormData formData) {
        return Try.of(() -> {
            final User user = new User();
            user.setLogin(formData.email);
            user.setPassword(formData.password);
            final Credentials stored = settingsProvider.restoreCreds();
            final Credentials creds;
            // With nothing stored, the email and password start a new account; otherwise the app's
            // existing account is updated under its stored credentials.
            if (stored == null) {
                creds = rbmApi.createUser(user);
            } else {
                rbmApi.setCredentials(stored);
                rbmApi.updateUser(user);
                // After the update the login is the email, so the new credentials are built
                // locally from the form.
                creds = new Credentials(formData.email, formData.password);
            }
            store(creds);
            return null;
        });
    }

    @Override
    public Try<Void> register() {
        return Try.of(() -> {
            // The skip is counted before the account check, so it stays counted even if the check
            // then fails.
            registration.countSkip();
            ensureAccount();
            return null;
        });
    }

    private void ensureAccount() throws Exception {
        final Credentials stored = settingsProvider.restoreCreds();
        // Stored credentials are only set on the API; no server call is made for them.
        if (stored != null) {
            rbmApi.setCredentials(stored);
            return;
        }
        final User user = new User();
        // Example: a stored-nothing install with session uid "abc" gets login "abc" and a fresh
        // random UUID as its password.
        user.setLogin(appUidProvider.getSessionUid());
        user.setPassword(UUID.randomUUID().toString());
        store(rbmApi.createUser(user));
    }

    private void store(Credentials creds) {
        // Persisted first, then set on rbmApi, so this process and later launches use the same
        // account.
        settingsProvider.storeCreds(creds);
        rbmApi.setCredentials(creds);
    }
}
