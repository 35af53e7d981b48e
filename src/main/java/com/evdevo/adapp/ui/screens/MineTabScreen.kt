/*
 * Shows the local profile page: it loads study statistics once, shows them in a stats card, and
 * lists rows that open other routes or clear the app cache. MineScreen keeps each figure in
 * remembered Compose state. The counters start at zero and totals starts at StudyTotals()
 * defaults. A LaunchedEffect then fills them from TopicService and StudyRecordService, and the
 * writes cause a recomposition with the loaded values. StatCell, MineLabel, MineRow and MineLine
 * are small layout pieces, and durationText formats minutes for the duration cell.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.data.db.StudyTotals
import com.evdevo.adapp.service.StudyRecordService
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary

@Composable
fun MineScreen(navController: NavController, showBack: Boolean = true) {
    val context = LocalContext.current
    // Until the effect assigns the loaded totals, the card shows whatever a default StudyTotals()
    // holds for answered and accuracy.
    var totals by remember { mutableStateOf(StudyTotals()) }
    var wrongTotal by remember { mutableIntStateOf(0) }
    var collectCount by remember { mutableIntStateOf(0) }
    var studyStreak by remember { mutableIntStateOf(0) }
    var totalDays by remember { mutableIntStateOf(0) }
    var totalMinutes by remember { mutableIntStateOf(0) }

    // The Unit key never changes, so the load runs once while this composable stays in
    // composition, not on every recomposition. Order matters: ensureSeeded needs the totals just
    // read, and the StudyRecordService queries run after it. If any call throws, the catch
    // swallows it. Values assigned before the failure stay, and the rest keep their initial
    // values.
    LaunchedEffect(Unit) {
        try {
            totals = TopicService.topicDao.getStudyTotals()
            StudyRecordService.ensureSeeded(totals)
            wrongTotal = TopicService.topicDao.getWrongQuestionStats(null).totalWrongQuestions
            collectCount = TopicService.getAllCollectedTopics().size
            studyStreak = StudyRecordService.streak()
            totalDays = StudyRecordService.studyDays()
            totalMinutes = StudyRecordService.totalMinutes()
        } catch (_: Exception) {}
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 18.dp, end = 18.dp, top = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When showBack is false, no back arrow is drawn, so the title column starts right at
            // the row's 18dp padding.
            if (showBack) {
                Text(
                    text = "‹",
                    modifier = Modifier
                        .width(28.dp)
                        .clickable { navController.popBackStack() },
                    color = textPrimary,
                    fontSize = 26.sp
                )
            }
            // weight(1f) gives the title column all remaining width, which pushes the settings
            // button to the right end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text("我的", color = textPrimary, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(3.dp))
                Text("本机档案 · 无需登录", color = textHint, fontSize = 10.sp)
            }
            // Modifier order is deliberate. Clipping before background rounds the tinted fill, and
            // clickable before padding makes the padded area part of the touch target.
            Text(
                "设置",
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(primarySoft)
                    .clickable { navController.navigate("settings") }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                color = primary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(modifier = Modifier.height(18.dp))

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                .padding(16.dp)
        ) {
            // Both cells take weight 1f, so each row splits the card width evenly in two.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                StatCell(totals.answered.toString(), "累计刷题", primary, Modifier.weight(1f))
                StatCell("${totals.accuracy}%", "正确率", success, Modifier.weight(1f))
            }
            Spacer(modifier = Modifier.height(14.dp))
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(divider))
            Spacer(modifier = Modifier.height(14.dp))
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                // The streak wins when it is positive, otherwise total days is shown. For example,
                // a streak of 0 with 5 total days shows "5", while a streak of 3 shows "3" even if
                // total days is 10.
                StatCell((if (studyStreak > 0) studyStreak else totalDays).toString(), "学习天数", gold, Modifier.weight(1f))
                // The value comes from durationText, so 125 minutes shows as whole hours rather
                // than minutes.
                StatCell(durationText(totalMinutes), "累计时长", primary, Modifier.weight(1f))
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        // This uses the same studyStreak > 0 test as the days cell, so the encouragement line and
        // the number shown above always agree on which case applies.
        Text(
            text = if (studyStreak > 0) "已经连续学习 ${studyStreak} 天，保持这个节奏。" else "今天刷几道题，记录就会开始累积。",
            modifier = Modifier.padding(horizontal = 20.dp),
            color = textSecondary,
            fontSize = 11.sp
        )

        Spacer(modifier = Modifier.height(22.dp))
        MineLabel("学习档案")
        Spacer(modifier = Modifier.height(9.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
        ) {
            // Each count is the value loaded by the effect; the row itself only navigates to the
            // named route.
            MineRow("错题本", "${wrongTotal} 道", error) { navController.navigate("wrong_questions") }
            MineLine()
            MineRow("收藏夹", "${collectCount} 道", success) { navController.navigate("favorites") }
            MineLine()
            MineRow("学习记录", "${totalDays} 天", primary) { navController.navigate("study_records") }
        }

        Spacer(modifier = Modifier.height(22.dp))
        MineLabel("设置与协议")
        Spacer(modifier = Modifier.height(9.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
        ) {
            // An empty subtitle makes MineRow drop both the subtitle text and its spacer, so only
            // the chevron follows the title.
            MineRow("设置", "", gold) { navController.navigate("settings") }
            MineLine()
            // The asset URL is passed through Uri.encode because its colon and slashes would
            // otherwise be read as part of the route's own structure. The title is inserted as is.
            MineRow("用户协议", "本地页面", primary) {
                navController.navigate(
                    "agreement?url=${Uri.encode("file:///android_asset/legal/user_agreement.html")}&title=用户协议"
                )
            }
            MineLine()
            MineRow("隐私政策", "本地页面", primary) {
                navController.navigate(
                    "agreement?url=${Uri.encode("file:///android_asset/legal/privacy.html")}&title=隐私政策"
                )
            }
            MineLine()
            // deleteRecursively removes the cache directory together with everything in it. Its
            // Boolean result is not checked before the toast is shown.
            MineRow("清除缓存", "", gold) {
                context.cacheDir.deleteRecursively()
                Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show()
            }
        }

        Spacer(modifier = Modifier.height(26.dp))
        Text(
            "专心练驾考 v1.0.0\n题库与学习记录均保存在本机",
            modifier = Modifier.fillMaxWidth(),
            color = textHint,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp
        )
        Spacer(modifier = Modifier.height(34.dp))
    }
}

/**
 * The colored bar and small label sit above the large value. The caller's modifier goes on the
 * outer Column, so the weight passed from the card rows sizes the whole cell.
 */
@Composable
private fun StatCell(value: String, label: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.width(3.dp).height(12.dp).background(color))
            Spacer(modifier = Modifier.width(7.dp))
            Text(label, color = textHint, fontSize = 10.sp)
        }
        Spacer(modifier = Modifier.height(7.dp))
        Text(value, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Its 20dp horizontal padding places the heading 2dp further in than the 18dp inset of the cards
 * below it.
 */
@Composable
private fun MineLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 20.dp),
        color = textHint,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * The whole row is the click target, including its padding, because clickable comes before
 * padding. The title takes the leftover width via weight, which keeps the subtitle and chevron
 * pinned to the right edge.
 */
@Composable
internal fun MineRow(title: String, subtitle: String, color: Color, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.width(2.dp).height(15.dp).background(color))
        Spacer(modifier = Modifier.width(10.dp))
        Text(title, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
        if (subtitle.isNotEmpty()) {
            Text(subtitle, color = textHint, fontSize = 10.sp)
            Spacer(modifier = Modifier.width(7.dp))
        }
        Text("›", color = textHint, fontSize = 16.sp)
    }
}

/**
 * Separators between MineRow entries inside a card.
 */
@Composable
internal fun MineLine() {
    // Height is fixed before the start padding, so the divider color is drawn only after a 26dp
    // inset. That inset matches where the row titles begin: 14dp padding plus a 2dp bar plus a
    // 10dp spacer.
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).padding(start = 26.dp).background(divider))
}

/**
 * Below 60 the minutes are shown as is; from 60 up, integer division yields whole hours and drops
 * the remainder. For example, 59 gives "59 分钟", 60 gives "1 小时", and 125 gives "2 小时". Any
 * negative value falls into the minutes branch.
 */
private fun durationText(minutes: Int): String =
    if (minutes < 60) "$minutes 分钟" else "${minutes / 60} 小时"
