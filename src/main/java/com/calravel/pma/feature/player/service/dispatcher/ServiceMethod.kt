package com.calravel.pma.feature.player.service.dispatcher

import android.net.Uri
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * A mapping interface method with its [MediaUri] template; [apply] calls it with the arguments
 * taken from a matched URI.
 */
internal class ServiceMethod private constructor(
    private val method: Method,
    val uriPathTemplate: String
) {

    fun apply(target: Any?, uri: Uri): Any? {
        // Empty pieces from leading, trailing or doubled slashes are dropped: "/a/#/" gives [a,
        // #].
        val templateSegments = uriPathTemplate.split('/').filter { it.isNotEmpty() }
        val uriSegments = uri.pathSegments
        // The template is matched at the end of the path, after the base URI's own segments.
        val offset = uriSegments.size - templateSegments.size
        val numbers = templateSegments.indices
            .filter { templateSegments[it] == "#" }
            .map { uriSegments[offset + it].toInt() }
            .iterator()
        val args = method.parameterAnnotations.map { annotations ->
            val query = annotations.filterIsInstance<MediaUri.Query>().firstOrNull()
            // Parameters are filled in order; each one without Query takes the next number, and
            // running out of numbers throws NoSuchElementException.
            if (query != null) uri.getQueryParameter(query.value) else numbers.next()
        }
        return try {
            method.invoke(target, *args.toTypedArray())
        } catch (e: InvocationTargetException) {
            // Rethrows the method's own exception instead of the reflection wrapper.
            throw e.targetException
        }
    }

    companion object {
        /** Null for a method without [MediaUri]. */
        fun fromMethod(method: Method): ServiceMethod? =
            method.getAnnotation(MediaUri::class.java)?.let { ServiceMethod(method, it.value) }
    }
}
