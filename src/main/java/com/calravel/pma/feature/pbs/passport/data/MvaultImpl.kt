/*
 * Looks up PBS membership records over HTTP by email or by profile UID and turns the first
 * matching JSON record into a MembershipInfo. Each lookup calls request, which sends basic-auth
 * credentials and returns the body text, and then a parser for that response shape: an object
 * holding an objects array for email, or a bare array for UID. Guest test accounts, recognised by
 * SHA-256 digest, get a synthetic active membership instead.
 */
package com.calravel.pma.feature.pbs.passport.data

import android.util.Log
import com.calravel.common.ktx.org.json.optStringOrNull
import com.calravel.commons.connection.http.Httpx
import com.calravel.pma.feature.pbs.passport.entity.MembershipInfo
import java.security.MessageDigest
import java.time.ZonedDateTime
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MvaultImpl(
    private val mvaultStationId: String,
    private val mvaultApiKay: String,
    private val mvaultApiSecret: String
) {
    /**
     * The pbs.mvault.baseUrl system property can override the base URL; it is read once, when the
     * instance is constructed.
     */
    private val baseEndpoint = System.getProperty("pbs.mvault.baseUrl", "https://mvault.services.pbs.org/api")
    private val baseFilterEndpoint = "$baseEndpoint/$mvaultStationId/memberships/filter"

    fun getMembershipInfoByEmail(email: String?): MembershipInfo? {
        email ?: return null

        val response = request("$baseFilterEndpoint/email/$email/")
        return response.parseResponseCallByEmail()
    }

    @Throws(JSONException::class)
    fun getMembershipInfoByPid(pid: String?, hash: String?, guestExpirationTime: ZonedDateTime?): MembershipInfo? {
        // Returns null only when both are null; if hash is set and pid is null, the request still
        // runs and the guest override can still supply a result.
        if (pid == null && hash == null) return null

        val response = request("$baseFilterEndpoint/uid/$pid/")
        val info = response.parseResponseCallByPid()
        // guest test accounts always take precedence over the real membership data
        return hash.overrideInfoForGuestAccount(guestExpirationTime)
            ?: info
    }

    private fun request(url: String): String {
        val response = Httpx.request(url)
            .authBasic(mvaultApiKay, mvaultApiSecret)
            .execute()
        return response
            .body!!
            .string()
    }

    private fun String?.overrideInfoForGuestAccount(guestExpirationTime: ZonedDateTime?): MembershipInfo? {
        if (this != null && isGuestTestAccountHash()) {
            // Without an expiration time, every date falls back to yesterday, so hasAccess on the
            // result is false. With an expiration on the 10th, start becomes the 8th, and grace
            // and expiry are both the 10th.
            val yesterday = ZonedDateTime.now().minusDays(1)
            val start = guestExpirationTime
                ?.minusDays(2L)
                ?: yesterday
            val grace = guestExpirationTime
                ?: yesterday
            val expiration = guestExpirationTime
                ?: yesterday
            return MembershipInfo(MembershipInfo.STATUS_ON, start, grace, expiration, "")
        } else {
            return null
        }
    }

    private fun String.parseResponseCallByEmail(): MembershipInfo? {
        val root = try {
            JSONObject(this)
        } catch (e: JSONException) {
            Log.i(TAG, "MVault check error", e)
            return null
        }
        root.optStringOrNull("errors")
            ?.let {
                Log.i(TAG, "MVault check error: $it")
                return null
            }

        // Only the first entry of objects is used; an empty array makes getJSONObject(0) throw
        // JSONException.
        return root
            .getJSONArray("objects")
            .getJSONObject(0)
            .toMembershipInfo()
    }

    private fun String.parseResponseCallByPid(): MembershipInfo? {
        val arr = try {
            JSONArray(this)
        } catch (e: JSONException) {
            // A body that is not an array may be an error object: its errors text is logged;
            // otherwise the original array parse exception is logged.
            try {
                val root = JSONObject(this)
                root.optStringOrNull("errors")
                    ?.let {
                        Log.i(TAG, "MVault check error: $it")
                        return null
                    }
            } catch (e: JSONException) {
                // nothing to do
            }

            Log.i(TAG, "MVault check error", e)
            return null
        }

        return arr
            .getJSONObject(0)
            .toMembershipInfo()
    }

    /**
     * A missing status or date key throws JSONException, and the dates must be ISO zoned date-time
     * strings; pid is null when pbs_profile is absent.
     */
    private fun JSONObject.toMembershipInfo(): MembershipInfo {
        val status = getString("status")
        val start = ZonedDateTime.parse(getString("start_date"))
        val grace = ZonedDateTime.parse(getString("grace_period"))
        val expire = ZonedDateTime.parse(getString("expire_date"))
        val pid = optJSONObject("pbs_profile")?.optStringOrNull("UID")
        return MembershipInfo(status, start, grace, expire, pid)
    }

    companion object {
        const val TAG = "Mvault"

        private val GUEST_TEST_ACCOUNTS_HASHES = arrayOf(
            "403ed7ffc9cc95eb801462391cfab6b725b8876162acb1830087498dcfc5056a"
        )

        /**
         * The email is lowercased with Locale.ROOT before hashing, so letter case does not affect
         * the match.
         */
        @JvmStatic
        fun String.isGuestTestAccountMail(): Boolean =
            lowercase(Locale.ROOT).hash() in GUEST_TEST_ACCOUNTS_HASHES

        @JvmStatic
        fun String.isGuestTestAccountHash(): Boolean =
            this in GUEST_TEST_ACCOUNTS_HASHES

        /**
         * Digests the UTF-8 bytes with SHA-256 and renders them as lowercase hex, the form stored
         * in GUEST_TEST_ACCOUNTS_HASHES.
         */
        @OptIn(ExperimentalStdlibApi::class)
        fun String.hash(): String =
            MessageDigest.getInstance("SHA-256")
                .digest(toByteArray())
                .toHexString()

        @JvmStatic
        fun String.hashIfTestMailOrNull(): String? {
            return hash().takeIf { it.isGuestTestAccountHash() }
        }
    }
}
