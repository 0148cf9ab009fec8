/*
 * Stores, reads and clears login credentials through the settings provider, validates email
 * addresses, and decides whether a manual registration form should be offered. The form config is
 * returned only when a resource flag enables registration, the saved credentials are absent or
 * have a username that fails email validation, and the skip limit is not yet reached. Skips are
 * counted in a preference store that countSkip raises and isSkipLimitExhausted reads, both bounded
 * by the same integer resource. On construction, any saved credentials are handed to the API
 * client.
 */
package com.calravel.pma.feature.registration.entity;

import com.annimon.stream.Optional;
import com.calravel.R;
import com.calravel.commons.android.app.SimplePreferences;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.commons.lang.LangUtils;
import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.GoogleServices;
import com.calravel.rbm.Credentials;
import com.calravel.rbm.RbmApi;

public class RegistrationModelImpl implements RegistrationModel {

    SettingsProvider settingsProvider;

    public RegistrationModelImpl( RbmApi rbmApi, SettingsProvider settingsProvider ) {
        this.settingsProvider = settingsProvider;
        // This must run after settingsProvider is assigned, because getCreds reads it; with
        // nothing saved the API client receives null.
        rbmApi.setCredentials( getCreds().orElse( null ) );
    }

    @Override
    public boolean isValidEmail( String email ) {
        return EmailAddressValidatorKt.isEmailAddressValid( email );
    }

    @Override
    public Optional<Credentials> getCreds() {
        return Optional.ofNullable( settingsProvider.restoreCreds() );
    }

    @Override
    public void storeCreds( Credentials creds ) {
        settingsProvider.storeCreds( creds );
    }

    @Override
    public void clearCreds() {
        settingsProvider.clearCreds();
    }

    @Override
    public void countSkip() {
        int maxSkips = Res.intg( R.integer.registration_skip_max_count );
        // A maximum of zero or less turns skip counting off, so the counter never moves.
        if ( maxSkips > 0 ) {
            int skipCount = Settings.skipCount();
            // The count stops at the maximum: with a maximum of 3 it goes 0, 1, 2, 3 and then
            // stays at 3.
            if ( skipCount < maxSkips ) {
                Settings.skipCount( ++skipCount );
            }
        }
    }

    @Override
    public FormConfig getRegistrationFormConfig() {
        // Null tells the caller that no form should be shown.
        return shouldPerformManualRegistration() ? config() : null;
    }

    @Override
    public boolean isRegistrationFormEnabled() {
        return isEnabled();
    }

    private boolean shouldPerformManualRegistration() {
        Optional<Credentials> creds = getCreds();
        boolean present = creds.isPresent();
        // Saved credentials whose username is, for example, "abc" count as invalid, so the form is
        // still offered.
        boolean invalid = present && !isValidEmail( creds.get().username );
        return isEnabled() && ( !present || invalid ) && !isSkipLimitExhausted();
    }

    private static boolean isSkipLimitExhausted() {
        int maxSkips = Res.intg( R.integer.registration_skip_max_count );
        // With a maximum of 3 and a stored count of 3 this is true; with a maximum of 0 it is
        // never true, whatever the count.
        return maxSkips > 0 && Settings.skipCount() >= maxSkips;
    }

    private static FormConfig config() {
        FormConfig config = new FormConfig();
        config.skippable = Res.bool( R.bool.registration__skippable );
        config.hasGoogleSignIn = GoogleServices.isAvailable();
        return config;
    }

    private boolean isEnabled() {
        return Res.bool( R.bool.registration__enabled );
    }

    private static class Settings extends SimplePreferences {
        /**
         * This preference lives in the "settings" store under this key and reads as 0 until a skip
         * is counted.
         */
        SimplePreferences.Pref<Integer> skipCount = pref( "registration.skipCount", Integer.class, 0 );

        private Settings() {
            super( "settings" );
        }

        /**
         * Each call builds a new Settings over the same store, so reads and writes always go
         * through the preference rather than a cached instance.
         */
        static int skipCount() {
            return LangUtils.intValue( new Settings().skipCount.get() );
        }

        static void skipCount( int count ) {
            new Settings().skipCount.set( count );
        }
    }
}
