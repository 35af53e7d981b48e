/*
 * Drives the app under Robolectric through its Compose screens and checks the WebView pages they
 * open. Helpers click entries by visible text, find the current WebView by walking the activity's
 * view tree, and read the URL that Robolectric's shadow recorded as last loaded. One test checks
 * that each listed entry loads an asset that opens, then goes back. The others feed a page a load
 * error, or call its JavaScript close callback from a background thread, and check the screen.
 * Each test must assign scenario from startApp before any helper runs.
 */
package com.evdevo.adapp

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.ui.test.assertHeightIsAtLeast
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.ui.screens.MoorJsCallback
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WebPagesTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    /**
     * currentWebView and opensAnAssetHere read this, so they throw if a test calls them before
     * assigning it.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Depth-first in child order: returns the view itself if it is a WebView, else the first
     * WebView under a ViewGroup, or null when there is none.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun currentWebView(): WebView? {
        var found: WebView? = null
        // The block runs on the main thread and writes the captured variable before onActivity
        // returns, so null means no WebView is on screen.
        scenario.onActivity { found = webView(it.window.decorView) }
        return found
    }

    private fun click(text: String) {
        // onFirst takes the first match when a text appears more than once, and fails when none
        // match.
        val node = composeRule.onAllNodesWithText(text).onFirst()
        // Long lists scroll; other screens have nothing to scroll.
        runCatching { node.performScrollTo() }
        node.performClick()
        composeRule.waitForIdle()
    }

    /** Opens the entry, checks that its page loads an asset that opens, and goes back. */
    private fun opensAnAsset(text: String) {
        click(text)
        opensAnAssetHere()
    }

    /** As opensAnAsset, and the page's header shows the entry's own title. */
    private fun opensAnAssetTitled(text: String) {
        click(text)
        composeRule.onNodeWithText(text).assertExists()
        opensAnAssetHere()
    }

    /** Each of the three guide labels is laid out with room to show. */
    private fun guideLabelsShow(entries: List<String>) = entries.forEach {
        composeRule.onAllNodesWithText(it, useUnmergedTree = true).onFirst().assertHeightIsAtLeast(1.dp)
    }

    private fun opensAnAssetHere() {
        val url = shadowOf(currentWebView()!!).lastLoadedUrl
        ApplicationProvider.getApplicationContext<Context>().assets.open(url.removePrefix("file:///android_asset/")).close()
        // Going back leaves the list showing, so the next entry in the list can be clicked.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForIdle()
    }

    @Test
    fun everyLocalPageEntryOpensAnAsset() {
        scenario = composeRule.startApp()
        val entries = listOf("考试流程", "考试规则", "考试标准")
        click("科目二")
        guideLabelsShow(entries)
        (entries + SubjectViewModel.subject2ExamList.map { it.name }).forEach(::opensAnAsset)
        click("‹")
        click("科目三")
        guideLabelsShow(entries)
        (entries + "学习后通过率提升89%" + listOf("上车准备", "起步", "直线行驶", "加减档位操作", "变更车道", "靠边停车", "直行通过路口",
            "路口左转弯", "路口右转弯", "通过人行横道", "通过学校区域", "通过公共汽车站", "会车", "超车", "掉头", "夜间行驶")).forEach(::opensAnAsset)
        click("‹")
        click("速记口诀")
        listOf("罚款 & 判刑题", "扣分题", "速度题", "道路通行原则题", "安全常识 · 急救 · 仪表灯", "驾驶证相关题", "事故处理 & 故障问题",
            "文明驾驶 & 灯光使用", "交警手势", "信号灯 & 特殊天气").forEach(::opensAnAssetTitled)
        click("‹")
        click("我的")
        listOf("用户协议", "隐私政策").forEach(::opensAnAsset)
        // The same two documents are checked again from the settings screen.
        click("设置")
        listOf("用户协议", "隐私政策").forEach(::opensAnAsset)
    }

    @Test
    fun aPageThatFailsToLoadKeepsItsErrorPanel() {
        scenario = composeRule.startApp()
        click("速记口诀")
        click("扣分题")
        val wv = currentWebView()!!
        // The request is marked as the main frame and carries the URL the shadow recorded for this
        // page.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(shadowOf(wv).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_FILE_NOT_FOUND
            override fun getDescription() = "not found"
        }
        // A failed load still completes: the error comes first, then progress 100.
        scenario.onActivity {
            // The page's own clients are called directly on the main thread.
            wv.webViewClient.onReceivedError(wv, request, error)
            wv.webChromeClient!!.onProgressChanged(wv, 100)
        }
        composeRule.waitForIdle()
        // Both texts must still be present after progress reaches 100, so reaching completion does
        // not hide the error panel.
        composeRule.onNodeWithText("页面没能打开").assertExists()
        composeRule.onNodeWithText("重新加载").assertExists()
    }

    @Test
    fun thePageCloseCallFromAnotherThreadClosesThePage() {
        scenario = composeRule.startApp()
        click("速记口诀")
        click("扣分题")
        // The shadow keeps each object passed to addJavascriptInterface under its name, so this is
        // the page's own callback.
        val callback = shadowOf(currentWebView()!!).getJavascriptInterface("MoorJsCallback") as MoorJsCallback
        // join makes the call finish before waitForIdle, so any work it hands to the main thread
        // is already queued.
        Thread { callback.onCloseEvent() }.apply { start(); join() }
        composeRule.waitForIdle()
        assertNull(currentWebView())
        composeRule.onNodeWithText("全部分类").assertExists()
    }
}
