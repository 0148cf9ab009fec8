/*
 * Moves a legacy authorization record, an e-mail, to a stored PID. For a guest test account, it
 * stores a hash of the mail and clears the record. Otherwise it looks up membership by e-mail, and
 * only a non-empty PID is saved and the legacy record cleared. The membership info is returned
 * only in that case; every other path returns null.
 */
package com.calravel.pma.feature.pbs.passport.logic

import com.calravel.configuration.SettingsProvider
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl
import com.calravel.pma.feature.pbs.passport.entity.MembershipInfo
import java.io.IOException
import javax.inject.Inject
import org.json.JSONException

/**
 * Получение PID пользователя по e-mail из legacy-записи авторизации
 * Сохранение данных, если PID есть
 * А также чистит старые записи, из legacy
 */
class UpgradeToPidUseCase @Inject constructor(
    private val settingsProvider: SettingsProvider,
    private val mvault: MvaultImpl
) {
    @Throws(IOException::class, JSONException::class)
    operator fun invoke(): MembershipInfo? {
        val bridgeId = settingsProvider.getPbsLegacyAuthRecord()
            ?: return null

        // test accounts
        if (with(MvaultImpl) { bridgeId.isGuestTestAccountMail() }) {
            settingsProvider.setPbsMvaultTestAccountHash(with(MvaultImpl) { bridgeId.hash() })
            settingsProvider.clearPbsLegacyAuthRecord()
            return null
        }

        val membershipInfo = mvault.getMembershipInfoByEmail(bridgeId)
        val pid = membershipInfo?.pid
        // A missing or empty PID keeps the legacy record, so the next call repeats the lookup.
        if (pid.isNullOrEmpty()) return null

        settingsProvider.setPbsAuthProfilePid(pid)
        settingsProvider.clearPbsLegacyAuthRecord()

        return membershipInfo
    }
}
