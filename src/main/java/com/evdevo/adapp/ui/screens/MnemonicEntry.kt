/*
 * Immutable value holding one entry's title, file name and description.
 */
package com.evdevo.adapp.ui.screens

internal data class MnemonicEntry(val title: String, val file: String, val desc: String)
