package com.calravel.rbm.impl

import android.util.Log
import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.LogingData
import com.calravel.rbm.data.User
import java.io.InputStream
import org.simpleframework.xml.core.Persister

object RadioBookmarkClient {
    private const val TAG = "RadioBookmarkClient"

    /** The user resource: GET reads the signed-in user, PUT updates it, POST creates a user. */
    val USER_URL: String
        get() = "${RbmApi.config.baseUrl}/v2/user.xml"

    fun createUserInfo(login: String, password: String, stationId: Int): User =
        User().apply {
            this.login = login
            this.password = password
            this.stationId = stationId
        }

    /** Null when the answer can't be read. */
    fun parseLogin(input: InputStream): LogingData? =
        try {
            // The last argument turns off strict reading, so elements the answer has beyond
            // LogingData's fields are ignored instead of failing the read.
            Persister().read(LogingData::class.java, input, false)
        } catch (e: Exception) {
            // Any failure, I/O on the stream included, ends here as null.
            Log.w(TAG, "Login answer. Parser error.", e)
            null
        }
}
