/*
 * Pairs a language code string with its cn and en strings.
 */
package com.solnero.imageocrword.model.LocalBean

data class LanguageX(
val cn: String,
val code: String,
val en: String
)
