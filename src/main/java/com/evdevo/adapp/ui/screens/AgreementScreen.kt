/*
 * Shows a bundled HTML page in a WebView, under a header with a back arrow, a title and a thin
 * progress bar, with an error panel and a reload button on top when loading fails. The route's URL
 * arrives encoded and is decoded once. WebView callbacks write the `progress` and `failed` Compose
 * state, which drives the bar and the error panel. The WebView is kept in a one-slot holder so the
 * back handler and the reload button can reach it after the factory builds it. Back steps through
 * the WebView's history before leaving, and links are only followed within the asset prefix.
 */
package com.evdevo.adapp.ui.screens

import android.content.pm.ApplicationInfo
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary

/**
 * Connects the page to navigation: leaving it, whether by back or by a page's close call, pops the
 * back stack.
 */
@Composable
fun AgreementScreen(navController: NavController, url: String?, title: String?) {
    AgreementWebPage(url = url, title = title, onBack = { navController.popBackStack() })
}

/** The 科目二/科目三 guides and 速记口诀 pages are local pages too, so they share the agreement page. */
@Composable
fun WebViewScreen(navController: NavController, url: String?, title: String?) = AgreementScreen(navController, url, title)

/**
 * 内置本地协议 WebView：仅允许跳转到 file:///android_asset/ 内的内置 HTML，其余跳转全部拦截。
 */
@Composable
fun AgreementWebPage(url: String?, title: String?, onBack: () -> Unit) {
    val decodedUrl = remember(url) { runCatching { java.net.URLDecoder.decode(url.orEmpty(), "UTF-8") }.getOrDefault("") }
    val pageTitle = title ?: "协议"
    val context = LocalContext.current
    // Read during composition and applied once as `textZoom` when the WebView is created.
    val fontScale = context.resources.configuration.fontScale

    // Holds 0..100, written by the chrome client and forced to 100 when the page finishes.
    var progress by remember { mutableIntStateOf(0) }
    // Starts true for a blank URL, so the error panel shows at once and no WebView is built.
    var failed by remember { mutableStateOf(decodedUrl.isBlank()) }
    // A plain array rather than Compose state, so storing the WebView causes no recomposition. It
    // stays null until the `AndroidView` factory runs.
    val webViewHolder = remember { arrayOfNulls<WebView>(1) }

    // goBack：WebView 内部有上一页则回退，否则退出协议页。
    val goBack: () -> Unit = remember(onBack, webViewHolder) {
        {
            val wv = webViewHolder[0]
            // With no history left, or no WebView yet, the page closes through `onBack`.
            if (wv != null && wv.canGoBack()) wv.goBack() else onBack()
        }
    }
    // System back uses the same lambda as the header arrow, so both behave the same way.
    BackHandler(enabled = true, onBack = goBack)

    Column(
        Modifier
            .fillMaxSize()
            .background(pageBackground),
    ) {
        // Header
        Row(
            Modifier
                .fillMaxWidth()
                .background(cardSurface)
                .statusBarsPadding()
                .padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "‹",
                color = textPrimary,
                fontSize = 26.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(30.dp)
                    .clickable { goBack() },
            )
            Spacer(Modifier.width(6.dp))
            // The weight takes the leftover width, which pushes the "本地" badge to the right edge.
            Column(Modifier.weight(1f)) {
                Text(pageTitle, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(2.dp))
                Text("本地离线页面 · 无需联网", color = textHint, fontSize = 9.sp)
            }
            Text(
                "本地",
                modifier = Modifier.background(cardSurface).padding(horizontal = 8.dp, vertical = 4.dp),
                color = primary, fontSize = 9.sp, fontWeight = FontWeight.Bold,
            )
        }

        // Progress bar under header
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp),
        ) {
            // The bar shows only while loading is under way: at 0, at 100 or after a failure it is
            // hidden. At progress 40 the primary bar covers 0.4 of the divider-coloured track.
            if (progress in 1..99 && !failed) {
                Box(Modifier.fillMaxWidth().fillMaxHeight().background(divider))
                Box(
                    Modifier
                        .fillMaxWidth(progress / 100f)
                        .fillMaxHeight()
                        .background(primary),
                )
            }
        }

        // Takes the height left under the header and the bar. The WebView and the error panel are
        // stacked in this Box.
        Box(Modifier.fillMaxSize().weight(1f)) {
            // With a blank URL no WebView exists, so `webViewHolder[0]` stays null.
            if (decodedUrl.isNotBlank()) {
                AndroidView(
                    modifier = Modifier.fillMaxSize().background(cardSurface),
                    factory = { ctx ->
                        val wv = WebView(ctx)
                        wv.settings.apply {
                            javaScriptEnabled = true
                            domStorageEnabled = true
                            setLoadWithOverviewMode(true)
                            useWideViewPort = true
                            builtInZoomControls = true
                            displayZoomControls = false
                            setSupportZoom(true)
                            // A font scale of 1.5 gives a zoom of 150, so page text follows the
                            // system font size.
                            textZoom = (100 * fontScale).toInt()
                            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                            // Stops the WebView from fetching network resources, which keeps the
                            // page to local content.
                            blockNetworkLoads = true
                            blockNetworkImage = true
                            allowFileAccess = true
                            allowContentAccess = false
                        }
                        wv.setBackgroundColor(android.graphics.Color.WHITE)
                        wv.layoutParams = android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        if (ctx.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                            // Remote inspection is switched on only for builds marked debuggable.
                            WebView.setWebContentsDebuggingEnabled(true)
                        }

                        wv.webViewClient = object : WebViewClient() {
                            // Each new page clears an earlier failure and restarts the bar from 0.
                            override fun onPageStarted(view: WebView, u: String?, favicon: android.graphics.Bitmap?) {
                                progress = 0; failed = false
                            }
                            override fun onPageFinished(view: WebView, u: String?) {
                                // Forces 100 in case the chrome client never reports it, so the
                                // bar always hides when the page finishes.
                                if (progress < 100) progress = 100
                            }
                            // Only a main-frame error marks the page as failed. A missing image or
                            // script leaves the page on screen.
                            override fun onReceivedError(
                                view: WebView, request: WebResourceRequest, error: WebResourceError,
                            ) { if (request.isForMainFrame) failed = true }
                            // A status of 400 or above on the main document counts as a failure.
                            // Statuses below 400 are ignored.
                            override fun onReceivedHttpError(
                                view: WebView, request: WebResourceRequest, response: WebResourceResponse,
                            ) { if (request.isForMainFrame && response.statusCode >= 400) failed = true }
                            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                                // 拦截器：只允许内置资源 URL（file:///android_asset/），防协议页跳到网络
                                val target = request.url?.toString().orEmpty()
                                return !target.startsWith("file:///android_asset/")
                            }
                        }

                        wv.webChromeClient = object : WebChromeClient() {
                            override fun onProgressChanged(view: WebView, newProgress: Int) {
                                // Each update recomposes the progress bar through the `progress`
                                // state.
                                progress = newProgress
                            }
                        }

                        // A page's close call arrives off the main thread, so the close is posted back to it.
                        wv.addJavascriptInterface(MoorJsCallback { wv.post { onBack() } }, "MoorJsCallback")
                        webViewHolder[0] = wv
                        wv.loadUrl(decodedUrl)
                        wv
                    },
                    update = { },
                    // Leaving the page frees the WebView and its native resources.
                    onRelease = { it.destroy() },
                )
            }

            // Declared after the WebView, so it draws on top of it.
            if (failed) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("页面没能打开", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text("请重新加载内置协议页面。", color = textHint, fontSize = 13.sp)
                    Spacer(Modifier.height(14.dp))
                    Text(
                        "重新加载",
                        color = primary, fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clickable {
                                // The state is reset before the reload so the panel disappears at
                                // once. `onPageStarted` then resets it again when the reloaded
                                // page begins.
                                failed = false; progress = 0
                                webViewHolder[0]?.reload()
                            }
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                    )
                }
            }
        }
    }
}
