/*
 * Two form methods, CREATE and UPDATE, and no others.
 */
package com.brisatia.enumerator;

/** Cross-platform enum for form method. */
public enum FormMethodEnum {
    CREATE,
    UPDATE,
    ;
}
