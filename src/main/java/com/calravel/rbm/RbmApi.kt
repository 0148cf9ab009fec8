package com.calravel.rbm

import com.annimon.stream.function.IntSupplier
import com.calravel.commons.func.Consumer
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.User

import java.io.IOException

import kotlinx.datetime.LocalDate

interface RbmApi {

    /**
     * Single shared mutable config; values must be set before an implementation reads them.
     */
    companion object  { @JvmField val config = Config() }

    /**
     * Credentials are read and replaced through this property (null: not logged in); createUser
     * also returns a new set.
     */
    var credentials: Credentials?

    /*
     * User
     */
    @Throws(AuthenticationException::class, IOException::class, RbmRequestErrorException::class)
    fun getUser(): User
    @Throws(IOException::class, RbmRequestErrorException::class, AuthenticationException::class)
    fun updateUser(user: User)
    @Throws(AuthenticationException::class, IOException::class, RbmRequestErrorException::class)
    fun createUser(user: User): Credentials

    /**
     * Search segments
     *
     * @param keywords the terms to search for
     * @param offset offset from the start of the result set
     * @param limit the max number of segments to return
     */
    fun searchSegments(keywords: String, offset: Int, limit: Int,
                       source: String?, stationGroupId: Int?): List<Segment>

    /**
     * Accepts zero or more codecs; with none passed the call still goes through with an empty
     * array.
     */
    fun getStationGroup(id: Int, vararg codec: Codec): List<Station>

    fun getSchedules(stationId: Int, day: LocalDate): List<Schedule>

    /**
     * @property brandStationIdSupplier - provides the initial station ID to retrieve a brand for.
     *
     * @param crashReporter called whenever an exception is thrown for crash handling
     */
    class Config {
        // All three settings stay null until assigned, so readers must handle the unset case.
        @JvmField var baseUrl: String? = null
        @JvmField var crashReporter: Consumer<Throwable>? = null
        @JvmField var brandStationIdSupplier: IntSupplier? = null
    }

    interface Factory {
        fun create(): RbmApi
    }
}
