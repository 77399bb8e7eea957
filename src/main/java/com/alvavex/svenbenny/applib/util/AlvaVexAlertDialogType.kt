/*
 * Declares two dialog kinds, NORMAL and LOGIN, with no further state.
 */
package com.alvavex.svenbenny.applib.util

enum class AlvaVexAlertDialogType {
    NORMAL,
    LOGIN
}
