/*
 * Emits the passport expiry date on days when an expiration warning is due. invoke returns an
 * empty stream unless the passport feature is enabled and the user is authorized; otherwise it
 * runs processing once a day on the IO scheduler. processing upgrades legacy records to a PID,
 * fetches membership, logs off if access is gone and stores the new expiry. It then uses two
 * settings flags to decide whether the first or second warning fires.
 */
package com.calravel.pma.feature.pbs.passport.logic

import com.calravel.configuration.SettingsProvider
import com.calravel.pma.feature.pbs.auth.logic.PbsLogoutUseCase
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pma.feature.pbs.passport.data.MvaultImpl
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.time.Duration
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * Обновление статуса паспорта каждые 24 часа
 */
class CheckPassportEveryDayUseCase @Inject constructor(
    private val settingsProvider: SettingsProvider,
    private val mvault: MvaultImpl,
    private val pbsPassportManager: PbsPassportManager,
    private val upgradeToPidUseCase: UpgradeToPidUseCase,
    private val pbsLogoutUseCase: PbsLogoutUseCase?
) {
    companion object {
        private const val TAG = "CheckPassportEveryDay"

        /**
         * One day in milliseconds (86,400,000), used as the polling period.
         */
        private val PERIOD_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)
        private val EXPIRATION_WARN_FIRST_PERIOD = Duration.ofDays(30)
        /**
         * A zero duration means the second warning fires only once the expiry moment has passed.
         */
        private val EXPIRATION_WARN_SECOND_PERIOD = Duration.ofDays(0)
    }

    operator fun invoke(): Observable<ZonedDateTime> {
        if (!pbsPassportManager.isPassportEnabled()) return Observable.empty()
        if (!pbsPassportManager.isUserAuthorized()) return Observable.empty()

        // With an initial delay of 0, the first check runs on subscription; a tick whose Maybe is
        // empty emits nothing.
        return Observable.interval(0, PERIOD_MILLIS, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            .flatMapMaybe {
                return@flatMapMaybe processing()
            }
    }

    @Throws(IOException::class, JSONException::class)
    private fun processing(): Maybe<ZonedDateTime> {
        // Runs first so that a PID obtained from a legacy e-mail record is already stored when it
        // is read below.
        upgradeToPidUseCase()

        val pid = settingsProvider.getPbsAuthProfilePid()
        val testAccountHash = settingsProvider.getPbsMvaultTestAccountHash()
        val expirationTime = settingsProvider.getPbsMvaulExpirationTime()
        val membershipInfo = mvault.getMembershipInfoByPid(pid, testAccountHash, expirationTime)
            ?: return Maybe.empty()

        if (!membershipInfo.hasAccess()) {
            pbsPassportManager.logoff()
            pbsLogoutUseCase?.let {
                // The logout coroutine is launched without waiting, so processing returns before
                // it finishes.
                GlobalScope.launch { it() }
            }
            return Maybe.empty()
        }

        val expireDate = membershipInfo.expireDate
        // Negative once the expiry is past: an expiry ten days ago gives -10 days, which is below
        // both thresholds.
        val diff = Duration.between(ZonedDateTime.now(), expireDate)

        settingsProvider.setPbsMvaulExpirationTime(expireDate)

        if (testAccountHash != null && with(MvaultImpl) { testAccountHash.isGuestTestAccountHash() }) return Maybe.empty()

        // Предупреждение об истечении не требуется
        if (!pbsPassportManager.isNeedToShowExpirationWarning()) return Maybe.empty()

        val result = Maybe.just(expireDate)
        when {
            // Checked before the 30-day case so an expired passport gets the second warning even
            // if the first was never shown. Example: at -2 days with the flag unset, this branch
            // fires and sets the flag, and later days skip it.
            diff < EXPIRATION_WARN_SECOND_PERIOD &&
                !settingsProvider.isPbsMvaulExpirationPromptShownSecondTime() -> {
                // второе уведомление
                settingsProvider.setPbsMvaulExpirationPromptShownSecondTime(true)

                return result
            }

            // Example: at 10 days left with the flag unset, the first warning fires; the next day
            // the flag is set, so the else branch returns empty.
            diff < EXPIRATION_WARN_FIRST_PERIOD &&
                !settingsProvider.isPbsMvaulExpirationPromptShown() -> {
                // первое уведомление
                settingsProvider.setPbsMvaulExpirationPromptShown(true)
                return result
            }

            else -> {
                // уже не показываем
                return Maybe.empty()
            }
        }
    }
}
