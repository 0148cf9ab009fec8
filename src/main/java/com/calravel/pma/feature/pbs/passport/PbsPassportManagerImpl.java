/*
 * Implements the passport access contract using resource flags, values kept in SettingsProvider
 * and a membership lookup through MvaultImpl. login stores the profile id and a hashed email;
 * logoff clears those values and the time of the last check. checkVaultAccess queries the vault
 * and, on success, saves the new expiry and the check time, which isVaultAccessExpired uses to
 * decide when another query is due.
 */
package com.calravel.pma.feature.pbs.passport;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.calravel.R;
import com.calravel.configuration.SettingsProvider;
import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi;
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl;
import com.calravel.pma.feature.pbs.passport.entity.MembershipInfo;
import com.calravel.rbm.impl.TimeUtils;

import java.time.ZonedDateTime;

import java.io.IOException;

import javax.inject.Inject;

import org.json.JSONException;

public class PbsPassportManagerImpl implements PbsPassportManager {
    private static final String TAG = "PbsPassportManagerImpl";

    private final MvaultImpl mvault;
    private final SettingsProvider settingsProvider;
    private final Context context;

    @Inject
    public PbsPassportManagerImpl(MvaultImpl mvault, SettingsProvider settingsProvider, Context context) {
        this.mvault = mvault;
        this.settingsProvider = settingsProvider;
        this.context = context;
    }

    @Override
    public boolean isNeedToShowExpirationWarning() {
        return context.getResources().getBoolean(R.bool.pbs__passportExpirationWarning);
    }

    @Override
    public boolean isPassportEnabled() {
        return context.getResources().getBoolean(R.bool.pbs__passport);
    }

    @Override
    public boolean isUserAuthorized() {
        // Any one of the three stored values counts as authorized, so a legacy record alone is
        // enough even without a profile id.
        return settingsProvider.getPbsLegacyAuthRecord() != null
                || settingsProvider.getPbsMvaultTestAccountHash() != null
                || settingsProvider.getPbsAuthProfilePid() != null;
    }

    @Override
    public void login(PbsUserProfileApi.Profile pbsProfile) {
        settingsProvider.setPbsAuthProfilePid(pbsProfile.getPid());
        // A null hash is stored as null as well, replacing any earlier hash, and in that case no
        // expiry is set.
        String hashedEmail = MvaultImpl.hashIfTestMailOrNull(pbsProfile.getEmail());
        settingsProvider.setPbsMvaultTestAccountHash(hashedEmail);
        if (hashedEmail != null) {
            settingsProvider.setPbsMvaulExpirationTime(ZonedDateTime.now().plusDays(1));
        }
    }

    @Override
    public void logoff() {
        // Resetting the last request time to 0 makes isVaultAccessExpired return true, which
        // forces a fresh vault check after the next login.
        settingsProvider.setPbsMvaultLastRequestTime(0L);
        settingsProvider.clearPbsLegacyAuthRecord();
        settingsProvider.setPbsMvaultTestAccountHash(null);
        settingsProvider.setPbsAuthProfilePid(null);
        settingsProvider.setPbsMvaulExpirationTime(null);
    }

    @Override
    public boolean isVaultAccessExpired() {
        long pbsMvaultLastRequestTime = settingsProvider.getPbsMvaultLastRequestTime();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Uses the same SystemClock.elapsedRealtime clock that checkVaultAccess writes with, and 0
        // means never checked. For example, a check saved at time T stays fresh until the clock
        // passes T plus TimeUtils.days(1).
        return pbsMvaultLastRequestTime == 0 || elapsedRealtime - pbsMvaultLastRequestTime > TimeUtils.days(1);
    }

    @Override
    public boolean checkVaultAccess() throws IOException {
        String pbsAuthProfilePid = settingsProvider.getPbsAuthProfilePid();
        String pbsMvaultTestAccountHash = settingsProvider.getPbsMvaultTestAccountHash();
        ZonedDateTime pbsMvaulExpirationTime = settingsProvider.getPbsMvaulExpirationTime();
        try {
            MembershipInfo membershipInfo = mvault.getMembershipInfoByPid(pbsAuthProfilePid,
                    pbsMvaultTestAccountHash, pbsMvaulExpirationTime);
            // A null result and a JSON parse error both count as no access; an IOException is not
            // caught and reaches the caller.
            if (membershipInfo != null) {
                boolean hasAccess = membershipInfo.hasAccess();
                if (hasAccess) {
                    // Expiry and check time are saved only when access is granted, so a denied
                    // result leaves the cache stale and the next resolve queries again.
                    settingsProvider.setPbsMvaulExpirationTime(membershipInfo.getExpireDate());
                }

                if (hasAccess) {
                    settingsProvider.setPbsMvaultLastRequestTime(SystemClock.elapsedRealtime());
                }

                return hasAccess;
            } else {
                return false;
            }
        } catch (JSONException e) {
            Log.w(TAG, "MVault check error", e);
            return false;
        }
    }
}
