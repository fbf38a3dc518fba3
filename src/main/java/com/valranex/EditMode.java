/*
 * The two modes of an edit: adding a new entry or updating an existing one.
 */
package com.valranex;

enum EditMode {

    ADD,
    UPDATE
}
