/*
 * Holds the list of LanguageX entries as one immutable value.
 */
package com.solnero.imageocrword.model.LocalBean

data class Language(
val language: List<LanguageX>
)
