package com.evdevo.adapp

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.ui.screens.AgreementWebPage
import com.evdevo.adapp.ui.screens.MoorJsCallback
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WebPagesTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    private fun currentWebView(): WebView? {
        var found: WebView? = null
        scenario.onActivity { found = webView(it.window.decorView) }
        return found
    }

    private fun click(text: String) {
        val node = composeRule.onAllNodesWithText(text).onFirst()
        // Long lists scroll; other screens have nothing to scroll.
        runCatching { node.performScrollTo() }
        node.performClick()
        composeRule.waitForIdle()
    }

    /** Opens the entry, checks that its page loads an asset that opens, and goes back. */
    private fun opensAnAsset(text: String) {
        click(text)
        val url = shadowOf(currentWebView()!!).lastLoadedUrl
        ApplicationProvider.getApplicationContext<Context>().assets.open(url.removePrefix("file:///android_asset/")).close()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForIdle()
    }

    @Test
    fun everyLocalPageEntryOpensAnAsset() {
        scenario = composeRule.startApp()
        val entries = listOf("考试流程", "考试规则", "考试标准")
        click("科目二")
        (entries + SubjectViewModel.subject2ExamList.map { it.name }).forEach(::opensAnAsset)
        click("‹")
        click("科目三")
        (entries + "学习后通过率提升89%" + listOf("上车准备", "起步", "直线行驶", "加减档位操作", "变更车道", "靠边停车", "直行通过路口",
            "路口左转弯", "路口右转弯", "通过人行横道", "通过学校区域", "通过公共汽车站", "会车", "超车", "掉头", "夜间行驶")).forEach(::opensAnAsset)
        click("‹")
        click("速记口诀")
        listOf("罚款 & 判刑题", "扣分题", "速度题", "道路通行原则题", "安全常识 · 急救 · 仪表灯", "驾驶证相关题", "事故处理 & 故障问题",
            "文明驾驶 & 灯光使用", "交警手势", "信号灯 & 特殊天气").forEach(::opensAnAsset)
        click("‹")
        click("我的")
        listOf("用户协议", "隐私政策").forEach(::opensAnAsset)
        click("设置")
        listOf("用户协议", "隐私政策").forEach(::opensAnAsset)
    }

    @Test
    fun thePageCloseCallFromAnotherThreadClosesThePage() {
        scenario = composeRule.startApp()
        click("速记口诀")
        click("扣分题")
        val callback = shadowOf(currentWebView()!!).getJavascriptInterface("MoorJsCallback") as MoorJsCallback
        Thread { callback.onCloseEvent() }.apply { start(); join() }
        composeRule.waitForIdle()
        assertNull(currentWebView())
        composeRule.onNodeWithText("全部分类").assertExists()
    }

    @Test
    fun aUrlOutsideTheAssetsIsNeverLoaded() {
        // The page on its own: no entry of the app hands it such a url.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { AgreementWebPage("https%3A%2F%2Fexample.com%2F", "外部") {} }
        shadowOf(Looper.getMainLooper()).idle()
        // A page to load would have made its WebView while composing.
        assertNull(webView(activity.window.decorView))
    }
}
