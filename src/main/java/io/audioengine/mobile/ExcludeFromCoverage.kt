package io.audioengine.mobile

/**
 * Marks members that coverage reports leave out.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class ExcludeFromCoverage
