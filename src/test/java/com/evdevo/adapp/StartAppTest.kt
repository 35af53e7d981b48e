/*
 * Checks the start-up notice and the home dock. Agreeing reaches the four dock tabs, and a second
 * start skips the notice. The notice's two links open their documents in a WebView inside the
 * notice, and refusing finishes the activity. The link test measures the notice paragraph's text
 * layout to tap the link's own characters, then finds the WebView in the view tree and reads the
 * URL that Robolectric recorded.
 */
package com.evdevo.adapp

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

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
        // Reads every text from the unmerged tree, so the texts inside merged nodes are printed
        // one by one.
        val texts = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Home screen: " + texts.joinToString(" | "))
    }

    @Test
    fun secondStartSkipsTheNotice() {
        // The first start agrees and is closed; the second start passes agree = false and must
        // reach the dock anyway.
        composeRule.startApp().close()
        composeRule.startApp(agree = false)
        composeRule.onNodeWithText("同意并继续").assertDoesNotExist()
        composeRule.onNode(hasText("今日") and hasClickAction()).assertExists()
    }

    // Tall enough that the whole notice lies on screen, and real text measuring so a link has its own place.
    @Config(qualifiers = "h1000dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    fun theNoticeOpensItsDocumentsInsideItself() {
        val scenario = composeRule.startApp(agree = false)
        for ((link, asset) in listOf("《用户协议》" to "user_agreement.html", "《隐私政策》" to "privacy.html")) {
            // Tap the link's own characters inside the notice's paragraph.
            val paragraph = composeRule.onNodeWithText(link, substring = true)
            val layouts = mutableListOf<TextLayoutResult>()
            // The GetTextLayoutResult action fills the list with the paragraph's layout.
            paragraph.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            // indexOf(link) + 1 skips the opening 《, so the box is that of the link's first real
            // character, for example 用 in 《用户协议》.
            val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.indexOf(link) + 1)
            paragraph.performTouchInput { click(box.center) }
            // The document's title is the link without its brackets.
            composeRule.onNodeWithText(link.trim('《', '》')).assertExists()
            var url: String? = null
            // Finds the WebView in the window's view tree and reads the last URL that its
            // Robolectric shadow loaded.
            scenario.onActivity { a -> url = shadowOf(webViewIn(a.window.decorView)!!).lastLoadedUrl }
            // Each document loads from the app's assets under legal/.
            assertEquals("file:///android_asset/legal/$asset", url)
            // Back leaves the document for the notice, which still waits for a choice.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            composeRule.onNodeWithText("同意并继续").assertExists()
        }
    }

    /**
     * Searches depth-first: returns the view itself if it is a WebView, else the first WebView
     * found among its children, else null.
     */
    private fun webViewIn(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webViewIn(g.getChildAt(it)) } }

    @Test
    fun refusingFinishesTheActivity() {
        val scenario = composeRule.startApp(agree = false)
        composeRule.onNodeWithText("拒绝并退出").performClick()
        // Refusing must leave the activity finishing.
        scenario.onActivity { assertTrue(it.isFinishing) }
    }
}
