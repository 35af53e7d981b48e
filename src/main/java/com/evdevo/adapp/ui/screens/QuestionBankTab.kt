/*
 * Builds the 题库 tab: a switch between 科目一 and 科目四, that subject's chapters with their question
 * counts, and links to special practices and review lists. Picking a subject changes subject,
 * which restarts the effect that loads the chapter list. Each chapter row opens that chapter's
 * questions for the chosen subject. Of the review links, only 难题攻克 carries the subject; the others
 * use routes without one.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.ui.theme.warning
import java.net.URLEncoder

@Composable
fun QuestionBankTab(navController: NavController) {
    // Holds 1 or 4, the two values the switch offers; rememberSaveable keeps the choice when the
    // tab's state is recreated.
    var subject by rememberSaveable { mutableIntStateOf(1) }
    // Starts empty and is filled by the effect, so the first frame shows 暂无题目 until the load
    // arrives.
    var chapters by remember { mutableStateOf<List<Pair<String, Int>>>(emptyList()) }

    // Reloads whenever the switch picks the other subject.
    LaunchedEffect(subject) { chapters = TopicService.getChaptersWithCount(subject) }

    Column(Modifier.fillMaxSize().background(pageBackground).verticalScroll(rememberScrollState())) {
        // 标题
        Column(Modifier.fillMaxWidth().statusBarsPadding().padding(start = 18.dp, top = 18.dp, end = 18.dp)) {
            Text("题库", color = textPrimary, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text("按章节练习 · 专项突破", color = textHint, fontSize = 10.sp)
        }
        Spacer(Modifier.height(18.dp))

        // 科目切换
        Row(Modifier.padding(horizontal = 18.dp)) {
            // Each pill is a fixed 84.dp wide; the selected one is filled with primary and the
            // other shows the card surface with a border. Tapping the selected pill sets the same
            // value, and since the effect's key does not change, nothing reloads.
            listOf(1 to "科目一", 4 to "科目四").forEach { (type, name) ->
                val selected = subject == type
                Text(name, color = if (selected) onPrimary else textSecondary, fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.Center,
                    modifier = Modifier.width(84.dp).clip(RoundedCornerShape(6.dp))
                        .background(if (selected) primary else cardSurface)
                        .border(1.dp, if (selected) primary else cardBorder, RoundedCornerShape(6.dp))
                        .clickable { subject = type }.padding(vertical = 7.dp))
                Spacer(Modifier.width(10.dp))
            }
        }
        Spacer(Modifier.height(18.dp))

        BankLabel("章节练习")
        BankCard {
            // Shown whenever the list is empty, both before the load arrives and for a subject
            // with no chapters.
            if (chapters.isEmpty()) {
                Text("暂无题目", color = textHint, fontSize = 12.sp, modifier = Modifier.padding(16.dp))
            }
            // Row colours alternate, primary for even positions and gold for odd ones, and a
            // divider goes only between rows.
            chapters.forEachIndexed { index, (chapter, count) ->
                // Navigation decodes the path segment once and AppNav URL-decodes it again, so the
                // name is encoded twice; spaces and '+' in it then survive both.
                MineRow(chapter, "$count 题", if (index % 2 == 0) primary else gold) {
                    navController.navigate("chapter_questions/$subject/${Uri.encode(URLEncoder.encode(chapter, "UTF-8"))}")
                }
                if (index < chapters.size - 1) MineLine()
            }
        }
        Spacer(Modifier.height(22.dp))

        BankLabel("专项与复习")
        BankCard {
            // Category practice is always 科目一: its route takes no subject.
            MineRow("专项练习", "按题型", primary) { navController.navigate("category_practice") }
            MineLine()
            // Uses the subject chosen above, so it follows the switch.
            MineRow("难题攻克", "易错题", error) { navController.navigate("hard_question/$subject") }
            MineLine()
            // traffic_logo_category, wrong_questions and favorites take no subject argument.
            MineRow("交通标志", "图解", warning) { navController.navigate("traffic_logo_category") }
            MineLine()
            MineRow("错题本", "", error) { navController.navigate("wrong_questions") }
            MineLine()
            MineRow("收藏夹", "", success) { navController.navigate("favorites") }
        }
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * A section title indented to line up with the cards' 18.dp side margin.
 */
@Composable
private fun BankLabel(text: String) {
    Text(text, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold,
        modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp))
}

/**
 * The side margin is applied before the clip, so the rounded surface sits inset within the full
 * width.
 */
@Composable
private fun BankCard(content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)
        .clip(RoundedCornerShape(12.dp)).background(cardSurface)
        .border(1.dp, cardBorder, RoundedCornerShape(12.dp))) { content() }
}
