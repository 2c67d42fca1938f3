package com.telnetro.readingsystem.exception

/**
 * The annotation layer was destroyed.
 */
class ViewAnnotationLayerDestroyedException : TelnetroException(
    "The annotation layer was destroyed.",
    "VIEW_ANNOTATION_LAYER_DESTROYED"
)
