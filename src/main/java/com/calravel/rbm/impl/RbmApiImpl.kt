/*
 * Talks to the bookmark service over HTTP: it creates, reads and updates a user account using XML
 * bodies and Basic auth, and it fetches station groups, daily schedules and segment search
 * results. The account read and update calls depend on the credentials property. createUser does
 * not set that property, so a caller must assign it before getUser or updateUser, or check throws.
 * updateUser replaces the property on success. On account calls, a 400 body becomes an
 * RbmRequestErrorException through an Errors document, and other failures become
 * AuthenticationException or IOException, depending on the call.
 */
package com.calravel.rbm.impl

import android.net.Uri
import android.util.Log
import android.util.Xml
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.serialization.SerDes
import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.Credentials
import com.calravel.rbm.RbmApi
import com.calravel.rbm.RbmRequestErrorException
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.Errors
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.User
import java.io.IOException
import kotlinx.datetime.LocalDate
import okhttp3.Response

class RbmApiImpl : RbmApi {

    /**
     * Captured once when the instance is created, so later config changes are not seen here.
     */
    private val baseUrl = RbmApi.config.baseUrl

    override var credentials: Credentials? = null

    @Throws(IOException::class, AuthenticationException::class, RbmRequestErrorException::class)
    override fun createUser(user: User): Credentials {
        val response = Httpx.request(RadioBookmarkClient.USER_URL)
            .post(Httpx.MEDIA_TYPE_XML, SerDes.XML.get().serialize(user)).execute()
        // Any 2xx counts as success, and the returned credentials come from the submitted user,
        // not the response. A 400 carries an error document; every other status is reported as an
        // authentication failure.
        return if (response.isSuccessful) {
            Credentials(user.login, user.password)
        } else if (response.code == 400) {
            throwRbmRequestErrorException(response)
        } else {
            throw AuthenticationException()
        }
    }

    @Throws(IOException::class, AuthenticationException::class, RbmRequestErrorException::class)
    override fun getUser(): User {
        val credentials = credentials
        check(credentials)
        val response = Httpx.request(RadioBookmarkClient.USER_URL)
            .authBasic(credentials!!.username, credentials.password)
            .execute()
        when (response.code) {
            200 -> {
                val body = response.body!!
                val user = parseUser(body.string())
                // The password is copied in from the credentials. If parsing fails, a fallback
                // user is built from the credentials and the brand station id instead of failing
                // the call.
                return user?.apply { password = credentials.password } ?: run {
                    Log.e(TAG, "Issues with parsing user info.")
                    RadioBookmarkClient.createUserInfo(
                        credentials.username,
                        credentials.password,
                        RbmApi.config.brandStationIdSupplier!!.asInt
                    )
                }
            }
            400 -> throwRbmRequestErrorException(response)
        }
        // Reached for any status other than 200 and 400.
        throw AuthenticationException()
    }

    @Throws(IOException::class, RbmRequestErrorException::class, AuthenticationException::class)
    override fun updateUser(user: User) {
        val credentials = credentials
        check(credentials)
        val response = Httpx.request(RadioBookmarkClient.USER_URL)
            .put(
                Httpx.MEDIA_TYPE_XML,
                SerDes.XML.get().serialize(user)
            )
            .authBasic(credentials!!.username, credentials.password)
            .execute()
        if (response.isSuccessful) {
            // Credentials switch to the new login and password only after the server accepts the
            // change, so the next call authenticates with them.
            this.credentials = Credentials(user.login, user.password)
            return
        }
        when (response.code) {
            400 -> throwRbmRequestErrorException(response)
            401 -> throw AuthenticationException()
        }
        // Statuses other than 2xx, 400 and 401 end as a bare IOException.
        throw IOException()
    }

    override fun getStationGroup(
        id: Int,
        vararg mt: Codec
    ): List<Station> {
        // Codecs are joined by their string form with commas; an empty vararg sends an empty
        // accepts_media_types value.
        val mediaTypes = mt.joinToString(",")
        val url = "$baseUrl/v2/station_group.xml?station_id=$id&accepts_media_types=$mediaTypes"
        return SimpleXmlHttpClient.doRequestForList(StationInfoList::class.java, url)
    }

    override fun getSchedules(stationId: Int, day: LocalDate): List<Schedule> =
        RbmScheduleLoader.loadSchedules(baseUrl!!, stationId, day)

    override fun searchSegments(
        keywords: String,
        offset: Int,
        limit: Int,
        source: String?,
        stationGroupId: Int?
    ): List<Segment> {
        // Uri.Builder encodes each query value, so keywords may contain spaces or symbols. The
        // source parameter is sent only when it is non-blank, and station_group_id only when it is
        // given.
        val builder = Uri.parse("$baseUrl/v2/segments/search.xml").buildUpon()
        if (!source.isNullOrBlank()) {
            builder.appendQueryParameter("source", source)
        }
        if (stationGroupId != null) {
            builder.appendQueryParameter("station_group_id", stationGroupId.toString())
        }
        val url = builder
            .appendQueryParameter("search", keywords)
            .appendQueryParameter("offset", offset.toString())
            .appendQueryParameter("limit", limit.toString())
            .build()
            .toString()

        // use closes the response reader after the pull parser has read the search results.
        return Httpx.get(url).charStream().use { reader ->
            val parser = Xml.newPullParser().apply { setInput(reader) }
            SegmentParser.readSearchResults(parser)
        }
    }

    @Throws(AuthenticationException::class)
    private fun check(credentials: Credentials?) {
        if (null == credentials) {
            throw AuthenticationException("RBM API client is not logged-in")
        }
    }

    /**
     * Any deserialization error is logged and turned into null, which lets getUser fall back to a
     * built user.
     */
    private fun parseUser(string: String): User? {
        return try {
            val serializer = SerDes.XML.get()
            serializer.deserialize(string, User::class.java)
        } catch (e: Exception) {
            Log.w(TAG, "UserInfo. Parser error.", e)
            null
        }
    }

    @Throws(RbmRequestErrorException::class, IOException::class)
    private fun throwRbmRequestErrorException(response: Response): Nothing {
        val body = response.body!!.string()
        val errors = SerDes.XML.get().deserialize(body, Errors::class.java)
        throw RbmRequestErrorException(errors)
    }

    companion object {

        const val TAG = "RbmApiImpl"
    }
}
