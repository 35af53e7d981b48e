/*
 * Shows a timed launch screen that draws background decoration, fades in the branding and a bottom
 * status block, and fills a progress bar before handing over to the home route. One LaunchedEffect
 * drives two Animatable values, fade and progress, and each recomposition reads their current
 * values into alpha modifiers, the percentage text and the bar width. The leave time is a fixed
 * delay that does not wait for any loading work, so the full bar and the route change line up only
 * because of the chosen durations.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 启动屏：浅色背景装饰 + 品牌 logo 与标题（淡入）+ 底部进度条。
 * ~1.6s 后跳首页并把启动屏移出返回栈（inclusive=true，返回不回到启动屏）。
 */
@Composable
fun SplashScreen(navController: NavController) {
    // logo + 标题用一个整体透明度淡入，进度条用 progress 平滑填充
    val fade = remember { Animatable(0f) }
    // Kept apart from fade so the bar can fill over 1400 ms while the fade ends at 480 ms. Both
    // start at 0, so the first frame shows the centre and bottom blocks invisible and the bar
    // empty.
    val progress = remember { Animatable(0f) }
    // Keyed on Unit, so this runs once per entry into composition and not on each recomposition.
    // If the screen leaves composition early, the coroutine and both child animations are
    // cancelled and navigate is never reached.
    LaunchedEffect(Unit) {
        // 整体淡入 + 进度条同步填充
        launch { fade.animateTo(1f, tween(480)) }
        // Both launch calls run at the same time as children of the effect scope, so the delay
        // below starts at once rather than after the animations.
        launch { progress.animateTo(1f, tween(1400)) }
        // This leaves about 200 ms with the bar at 100% before leaving; any value under 1400 would
        // navigate with the bar still partly filled.
        delay(1600)
        navController.navigate("home") {
            popUpTo("splash") { inclusive = true }
        }
    }

    // 页面背景上用柔和薄荷色块与环线做装饰
    Box(
        Modifier.fillMaxSize().background(pageBackground)
    ) {
        // Drawn first, so it sits behind every later child of the Box.
        Canvas(Modifier.fillMaxSize()) {
            val w = size.width
            // Positions are fractions of the canvas and radii use width only. With w = 400 px the
            // large circle has a radius of 248 px and a centre at x = 408, past the right edge, so
            // only its left part shows. The rings at index 0, 1 and 2 get alpha 0.10, 0.08 and
            // 0.06, so the outer rings are fainter.
            val h = size.height
            // 右上角大块薄荷圆
            drawCircle(
                color = primarySoft,
                radius = w * 0.62f,
                center = Offset(w * 1.02f, h * 0.18f)
            )
            // 左下角薄荷环，与右上色块形成对角呼应
            listOf(0.26f, 0.38f, 0.5f).forEachIndexed { i, f ->
                drawCircle(
                    color = primary.copy(alpha = 0.10f - i * 0.02f),
                    radius = w * f,
                    center = Offset(w * 0.10f, h * 0.86f),
                    style = Stroke(width = 1.dp.toPx())
                )
            }
            // 对角装饰线
            drawLine(primary.copy(alpha = 0.18f),
                Offset(w * 0.06f, h * 0.72f), Offset(w * 0.92f, h * 0.30f),
                strokeWidth = 1.2.dp.toPx())
            // Both ends are the first line moved by +0.04w and +0.08h, so the two lines share a
            // slope and run parallel.
            drawLine(gold.copy(alpha = 0.50f),
                Offset(w * 0.10f, h * 0.80f), Offset(w * 0.96f, h * 0.38f),
                strokeWidth = 1.2.dp.toPx())
        }

        // ===== 顶部品牌标签 =====
        Row(
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(start = 24.dp, top = 22.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .width(20.dp)
                    .height(3.dp)
                    .background(primary)
            )
            Spacer(Modifier.width(8.dp))
            // Unlike the centre and bottom blocks, this label has no fade and shows from the first
            // frame.
            Text(
                text = "ZXLJ · 专心练驾考",
                color = textHint,
                fontSize = 10.sp,
                letterSpacing = 1.2.sp,
            )
        }

        // ===== 中央：logo + 标题（淡入）=====
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .alpha(fade.value),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // logo：圆角方形薄荷底 + 白色斜线 + 金色圆点
            Box(
                Modifier
                    .width(76.dp)
                    .height(76.dp)
                    .clip(RoundedCornerShape(12.dp))
            ) {
                Canvas(Modifier.fillMaxSize()) {
                    // The drawn radius of 18 dp is larger than the Box clip of 12 dp, so the
                    // visible corner rounding comes from this rect.
                    drawRoundRect(color = primary, cornerRadius = CornerRadius(18.dp.toPx()))
                    val w = size.width
                    val h = size.height
                    // At y = 0.5h the main stroke passes through x = 0.5w, so the gold dot drawn
                    // last sits on that line. The faint stroke crosses y = 0.5h at x = 0.44w.
                    val cream = Color.White.copy(alpha = 0.92f)
                    // 主斜线
                    drawLine(cream, Offset(w * 0.36f, h * 0.18f),
                        Offset(w * 0.64f, h * 0.82f), strokeWidth = 4.dp.toPx())
                    // 淡斜线
                    drawLine(Color.White.copy(alpha = 0.45f),
                        Offset(w * 0.58f, h * 0.18f), Offset(w * 0.30f, h * 0.82f),
                        strokeWidth = 2.dp.toPx())
                    // 中心圆点
                    drawCircle(gold, radius = 4.dp.toPx(), center = Offset(w * 0.5f, h * 0.5f))
                }
            }
            Spacer(Modifier.height(22.dp))
            Text(
                text = "专心练驾考",
                color = textPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 3.sp,
            )
            Spacer(Modifier.height(9.dp))
            Text(
                text = "刷题 · 模考 · 错题 · 本地离线",
                color = textSecondary,
                fontSize = 11.sp,
                letterSpacing = 0.6.sp,
            )
        }

        // ===== 底部：加载进度 + 信任条（同样淡入）=====
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 24.dp, end = 24.dp, bottom = 28.dp)
                .alpha(fade.value),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("正在整理本地题库", color = textHint, fontSize = 10.sp,
                    modifier = Modifier.weight(1f))
                // Truncates rather than rounds, so 0.987 shows as 98. The clamp keeps the label
                // within 0 to 100.
                Text("${(progress.value * 100).toInt().coerceIn(0, 100)}%",
                    color = primary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(primarySoft)
            ) {
                // The fill width is the progress fraction of the track, so at 0.5 it covers half.
                // The inner clip keeps its end rounded, and the outer clip trims it to the track.
                Box(
                    Modifier
                        .fillMaxHeight()
                        .fillMaxWidth(progress.value.coerceIn(0f, 1f))
                        .clip(RoundedCornerShape(2.dp))
                        .background(primary)
                )
            }
            Spacer(Modifier.height(10.dp))
            Text(
                text = "无需登录 · 数据仅保存在本机",
                color = textHint,
                fontSize = 9.sp,
            )
        }
    }
}
