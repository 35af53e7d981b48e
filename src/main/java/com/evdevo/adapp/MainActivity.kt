package com.evdevo.adapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.navigation.AppNav
import com.evdevo.adapp.ui.screens.PrivacyNoticeOverlay
import com.evdevo.adapp.util.Prefs

/** The launcher activity: opens the preferences and the local bank, then shows the app from "splash". */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Prefs.init(this)
        TopicService.init(this)
        setContent {
            // The notice covers the app until it is agreed to once; the choice is remembered.
            var agreed by remember { mutableStateOf(Prefs.getString(PRIVACY_KEY) == "1") }
            Box(Modifier.fillMaxSize()) {
                AppNav()
                if (!agreed) {
                    PrivacyNoticeOverlay(
                        onAgree = { Prefs.putString(PRIVACY_KEY, "1"); agreed = true },
                        onExit = { finish() },
                    )
                }
            }
        }
    }

    private companion object {
        const val PRIVACY_KEY = "privacy_agreed"
    }
}
