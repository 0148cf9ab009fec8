package com.calravel.pma.feature.player.service.dispatcher

/**
 * Binds a mapping interface method to a URI path template, relative to the dispatcher's base URI.
 * Each "#" segment is a number handed to the method's next Int parameter.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class MediaUri(val value: String) {
    /** Hands the URI's query parameter of this name to the annotated parameter. */
    @Target(AnnotationTarget.VALUE_PARAMETER)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Query(val value: String)
}
