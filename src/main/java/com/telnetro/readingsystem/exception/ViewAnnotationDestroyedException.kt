package com.telnetro.readingsystem.exception

/**
 * The annotation was destroyed.
 */
class ViewAnnotationDestroyedException : TelnetroException(
    "The annotation was destroyed.",
    "VIEW_ANNOTATION_DESTROYED"
)
