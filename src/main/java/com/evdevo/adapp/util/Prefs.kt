package com.evdevo.adapp.util

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences; MainActivity opens it before anything reads it. */
object Prefs {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences("zx_prefs", Context.MODE_PRIVATE)
    }

    /** An absent key reads as "". */
    fun getString(key: String): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
