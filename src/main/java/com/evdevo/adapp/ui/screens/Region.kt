package com.evdevo.adapp.ui.screens

/** A city of the picker; initial is the section letter it is listed under. */
data class Region(val name: String, val initial: String)
