package com.evdevo.adapp

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider

/** Starts the app as Android does, from the launcher intent, agrees to the notice and lets the splash pass. */
fun ComposeTestRule.startApp(agree: Boolean = true): ActivityScenario<MainActivity> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    val scenario = ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
    if (agree) onNodeWithText("同意并继续").performClick()
    mainClock.advanceTimeBy(2500)
    waitForIdle()
    return scenario
}
