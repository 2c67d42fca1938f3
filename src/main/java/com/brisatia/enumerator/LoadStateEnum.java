/*
 * Three load states; their ordinals run NOT_LOADED, LOADING, LOADED.
 */
package com.brisatia.enumerator;

/** Cross-platform enum for load state. */
public enum LoadStateEnum {
    NOT_LOADED,
    LOADING,
    LOADED,
    ;
}
