/*
 * Builds the home "今日" tab: a header with the date, the chosen city and a profile button, two
 * subject cards with practice progress, and a grid of shortcut cards that each navigate to a
 * route. The city starts from Prefs and is replaced by a pick that CityPickerScreen leaves on the
 * back stack entry's savedStateHandle. Stats start empty and are filled by one LaunchedEffect, so
 * the first frame shows zeros. TodayTabScreen lays everything out and TodayCard draws every card,
 * so subject and shortcut cards look the same.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.warning
import com.evdevo.adapp.util.Prefs
import com.evdevo.adapp.viewmodel.PracticeStatsInfo
import com.evdevo.adapp.viewmodel.SubjectViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun TodayTabScreen(navController: NavController) {
    // An unset key reads as "" from Prefs, which the header turns into the "选择地区" prompt.
    var city by remember { mutableStateOf(Prefs.getString("home_city")) }
    // Keyed by subject type, the same 1 and 4 that the subject cards look up below.
    var stats by remember { mutableStateOf<Map<Int, PracticeStatsInfo>>(emptyMap()) }
    // Formatted once with a Chinese locale as month, day and weekday. Because it is remembered,
    // the text does not change if midnight passes while the tab stays composed.
    val today = remember { SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(Date()) }

    // Runs each time the tab enters composition, so returning from practice or the city picker
    // shows fresh counts and the city just picked.
    LaunchedEffect(Unit) {
        // CityPickerScreen leaves its pick on this (home) entry; it is kept in Prefs and removed
        // here so it is applied once.
        navController.currentBackStackEntry?.savedStateHandle?.remove<String>("city")?.let {
            // Saved so the next launch reads the pick from Prefs on its first frame.
            Prefs.putString("home_city", it)
            // Setting the state recomposes the header now, without waiting for a Prefs read.
            city = it
        }
        // Builds a map such as {1 to stats, 4 to stats}, each read in "order" mode, replacing the
        // empty map in one assignment.
        stats = listOf(1, 4).associateWith { SubjectViewModel.getPracticeStats(it, "order") }
    }

    Column(Modifier.fillMaxSize().background(pageBackground).verticalScroll(rememberScrollState())) {
        // 标题
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(start = 18.dp, top = 18.dp, end = 18.dp)) {
            Column(Modifier.weight(1f)) {
                Text("今日", color = textPrimary, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text(today, color = textHint, fontSize = 10.sp)
            }
            // A tap opens the picker; its result comes back through the savedStateHandle read in
            // the effect above.
            Text(city.ifEmpty { "选择地区" }, color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).background(primarySoft)
                    .clickable { navController.navigate("city_picker") }
                    .padding(horizontal = 12.dp, vertical = 6.dp))
            Spacer(Modifier.width(10.dp))
            // The profile avatar opens the standalone "mine" route, the one that has a back arrow.
            Box(Modifier.size(30.dp).clip(CircleShape).background(primary).clickable { navController.navigate("mine") },
                contentAlignment = Alignment.Center) {
                Text("我", color = onPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(18.dp))

        // 科目一 / 科目四
        Row(Modifier.padding(horizontal = 18.dp)) {
            // The type number serves twice: as the stats key and as the route argument, so
            // "practice/1" opens 科目一.
            listOf(1 to "科目一", 4 to "科目四").forEachIndexed { index, (type, name) ->
                if (index > 0) Spacer(Modifier.width(10.dp))
                // Until the stats load this reads 0 of 0.
                val info = stats[type]
                // For example, 120 answered of 1500 at 80 gives "已做 120/1500 · 正确率 80%". Each
                // field falls back to 0 on its own while the info is null.
                TodayCard(name, "已做 ${info?.answered ?: 0}/${info?.total ?: 0} · 正确率 ${info?.accuracyRate ?: 0}%",
                    if (type == 1) primary else success, Modifier.weight(1f)) { navController.navigate("practice/$type") }
            }
        }
        Spacer(Modifier.height(22.dp))

        Text("常用", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 18.dp))
        Spacer(Modifier.height(10.dp))
        // Each entry pairs a card's title, subtitle and accent colour with the route it opens. The
        // exam, 500 and secrecy routes always carry subject 1.
        val shortcuts = listOf(
            Triple("模拟考试", "按考试规则计时", error) to "simulation_exam?subjectType=1",
            Triple("精选500题", "高频 · 易错 · 冲刺", warning) to "choice500/1",
            Triple("考前密卷", "考前冲刺", gold) to "secrecy/1",
            Triple("速记口诀", "巧记易混考点", primary) to "shorthand_mnemonic",
            Triple("科目二", "场地考试指南", success) to "subject_two",
            Triple("科目三", "路考考试指南", primary) to "subject_three",
        )
        // Three cards a row; each row's cards share its width equally.
        shortcuts.chunked(3).forEach { row ->
            Row(Modifier.padding(horizontal = 18.dp)) {
                row.forEachIndexed { index, (entry, route) ->
                    if (index > 0) Spacer(Modifier.width(10.dp))
                    // With six entries, chunked(3) gives two full rows. A shorter last row would
                    // stretch its cards, since no filler is added.
                    TodayCard(entry.first, entry.second, entry.third, Modifier.weight(1f)) { navController.navigate(route) }
                }
            }
            Spacer(Modifier.height(10.dp))
        }
        Spacer(Modifier.height(20.dp))
    }
}

/**
 * One tappable card: an accent bar in the given colour, a bold title and a small detail line. The
 * caller's modifier comes first, so its weight sizes the card inside the row.
 */
@Composable
private fun TodayCard(title: String, detail: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // Clip before background, border and clickable, so all three follow the rounded corners.
    Column(modifier.clip(RoundedCornerShape(10.dp)).background(cardSurface)
        .border(1.dp, cardBorder, RoundedCornerShape(10.dp))
        .clickable(onClick = onClick).padding(12.dp)) {
        // The only place the colour is used, so cards differ just by this short bar.
        Box(Modifier.width(16.dp).height(3.dp).background(color))
        Spacer(Modifier.height(8.dp))
        Text(title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(3.dp))
        Text(detail, color = textHint, fontSize = 10.sp)
    }
}
