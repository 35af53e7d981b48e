package com.evdevo.adapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StartAppTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    /** Also the README's start command: it prints what the home screen shows. */
    @Test
    fun agreeingToTheNoticeReachesTheHomeDock() {
        composeRule.startApp()
        // The dock tabs are the clickable ones; the 今日 tab repeats its name as a title.
        listOf("今日", "题库", "复习", "我的").forEach { composeRule.onNode(hasText(it) and hasClickAction()).assertExists() }
        val texts = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Home screen: " + texts.joinToString(" | "))
    }

    @Test
    fun secondStartSkipsTheNotice() {
        composeRule.startApp().close()
        composeRule.startApp(agree = false)
        composeRule.onNodeWithText("同意并继续").assertDoesNotExist()
        composeRule.onNode(hasText("今日") and hasClickAction()).assertExists()
    }

    @Test
    fun refusingFinishesTheActivity() {
        val scenario = composeRule.startApp(agree = false)
        composeRule.onNodeWithText("拒绝并退出").performClick()
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
