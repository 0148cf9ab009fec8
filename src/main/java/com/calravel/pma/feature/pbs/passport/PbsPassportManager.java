/*
 * Contract for deciding whether the user may open passport-gated items, combining a feature
 * switch, a stored login and a cached vault membership check.
 */
package com.calravel.pma.feature.pbs.passport;

import com.calravel.pma.feature.pbs.auth.domain.PbsUserProfileApi;

import java.io.IOException;

public interface PbsPassportManager {
    enum AccessState { LOGIN_REQUIRED, ACCESS_DENIED, ACCESS_GRANTED }

    boolean isNeedToShowExpirationWarning();
    boolean isPassportEnabled();

    boolean isUserAuthorized();
    void login(PbsUserProfileApi.Profile pbsProfile);
    void logoff();

    boolean isVaultAccessExpired();
    boolean checkVaultAccess() throws IOException;

    /**
     * The checks run only when passport is enabled and the item needs access; otherwise the result
     * is ACCESS_GRANTED. For example, an enabled feature, a gated item and no login give
     * LOGIN_REQUIRED.
     */
    default AccessState resolvePassportAccess(boolean isItemNeedAccess) throws IOException {
        if (isPassportEnabled() && isItemNeedAccess) {
            if (isUserAuthorized()) {
                if (isVaultAccessExpired()) {
                    boolean isVaultAccessExpiredAfterRequest = checkVaultAccess();
                    // A true result from checkVaultAccess grants access and false denies it; an
                    // IOException from that call reaches the caller.
                    return (isVaultAccessExpiredAfterRequest) ? AccessState.ACCESS_GRANTED : AccessState.ACCESS_DENIED;
                } else {
                    return AccessState.ACCESS_GRANTED;
                }
            } else {
                return AccessState.LOGIN_REQUIRED;
            }
        }

        return AccessState.ACCESS_GRANTED;
    }
}
