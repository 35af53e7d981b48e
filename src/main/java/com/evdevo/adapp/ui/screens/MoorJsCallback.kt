/*
 * Lets page JavaScript call onCloseEvent, which forwards each call to onClose on a WebView
 * background thread.
 */
package com.evdevo.adapp.ui.screens

import android.webkit.JavascriptInterface

class MoorJsCallback(private val onClose: () -> Unit) {
    @JavascriptInterface
    fun onCloseEvent() = onClose()
}
