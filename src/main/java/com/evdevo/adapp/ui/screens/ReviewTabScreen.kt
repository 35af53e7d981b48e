/*
 * Builds the review tab screen by loading the wrong-question counts, the favorites count and the
 * chapters with the most wrong answers once, then rendering them in one scrolling column. The load
 * writes into remembered state, and that write triggers recomposition with the real numbers. The
 * column holds the wrong-question card, two entry tiles, the chapter list and a tip. Every
 * tappable area only calls navController.navigate with one of three routes: "wrong_questions",
 * "favorites" or "study_records".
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.errorSoft
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

@Composable
fun ReviewTabScreen(navController: NavController) {
    // These counters start at 0 and keep that value until the LaunchedEffect below assigns them,
    // so the first frame always shows zeros.
    var wrongTotal by remember { mutableIntStateOf(0) }
    var wrongToday by remember { mutableIntStateOf(0) }
    var collectCount by remember { mutableIntStateOf(0) }
    // Each Triple holds the chapter name, the matching count from getChaptersWithCount (or 0 when
    // no name matches), and the number of wrong topics in that chapter.
    var chapters by remember { mutableStateOf<List<Triple<String, Int, Int>>>(emptyList()) }

    // Because the key is Unit, the load runs once when the screen enters composition and is not
    // repeated on recomposition.
    LaunchedEffect(Unit) {
        // If any call fails, only chapters is reset to empty. Counters already assigned before the
        // failure keep their new values.
        try {
            val stats = TopicService.topicDao.getWrongQuestionStats()
            wrongTotal = stats.totalWrongQuestions
            wrongToday = stats.todayWrongQuestions
            collectCount = TopicService.getAllCollectedTopics().size
            // The lists for subjects 1 and 4 are joined before counting, so the ranking covers
            // both subjects together.
            val topics = SubjectViewModel.getWrongPracticeTopics(1) + SubjectViewModel.getWrongPracticeTopics(4)
            // Topics with an empty chapter name are dropped so they cannot form a nameless row.
            val chapterNames = topics.map { it.topicChapter }.filter { it.isNotEmpty() }
            // For example, the names [A, B, A] give the map {A=2, B=1}.
            val counts = chapterNames.groupingBy { it }.eachCount()
            // This list is only used to look up the middle value of each Triple. If both subjects
            // contain the same chapter name, firstOrNull takes the subject-1 entry.
            val chapterList = TopicService.getChaptersWithCount(1) + TopicService.getChaptersWithCount(4)
            // Chapters are sorted by wrong count, highest first, and at most six are kept. Using
            // the counts above, {A=2, B=1} becomes [(A, x, 2), (B, y, 1)].
            chapters = counts.entries.sortedByDescending { it.value }.take(6).map { entry ->
                Triple(entry.key, chapterList.firstOrNull { it.first == entry.key }?.second ?: 0, entry.value)
            }
        } catch (e: Exception) { chapters = emptyList() }
    }

    val scrollState = rememberScrollState()

    // verticalScroll is applied to the outer Column, so the whole page scrolls as one unit.
    Column(Modifier.fillMaxSize().background(pageBackground).verticalScroll(scrollState)) {
        // 标题
        Column(Modifier.fillMaxWidth().statusBarsPadding().padding(start = 18.dp, top = 18.dp, end = 18.dp)) {
            Text("复习", color = textPrimary, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text("错题回看 · 收藏整理 · 学习轨迹", color = textHint, fontSize = 10.sp)
        }
        Spacer(Modifier.height(18.dp))

        // 错题卡
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)
            .clip(RoundedCornerShape(14.dp)).background(errorSoft).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("待复习错题", color = textSecondary, fontSize = 11.sp)
                    Spacer(Modifier.height(6.dp))
                    // Bottom alignment together with the 6.dp bottom padding on the unit text
                    // places " 道" near the baseline of the large number.
                    Row(verticalAlignment = Alignment.Bottom) {
                        Text(wrongTotal.toString(), color = error, fontSize = 32.sp, fontWeight = FontWeight.Bold)
                        Text(" 道", color = textSecondary, fontSize = 11.sp, modifier = Modifier.padding(bottom = 6.dp))
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text("今日新增 $wrongToday", color = textHint, fontSize = 10.sp)
                    Spacer(Modifier.height(8.dp))
                    // Because clickable comes before padding, the touch target includes the padded
                    // area around the label.
                    Box(Modifier.clip(RoundedCornerShape(6.dp)).background(error)
                        .clickable { navController.navigate("wrong_questions") }
                        .padding(horizontal = 14.dp, vertical = 8.dp)) {
                        Text("去复习", color = cardSurface, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
        Spacer(Modifier.height(14.dp))

        // 收藏夹 + 学习记录
        Row(Modifier.padding(horizontal = 18.dp)) {
            // Both tiles use weight(1f), so they split the row width equally after the 10.dp
            // spacer.
            ReviewEntry("收藏夹", "${collectCount} 道题", success, Modifier.weight(1f)) {
                navController.navigate("favorites")
            }
            Spacer(Modifier.width(10.dp))
            ReviewEntry("学习记录", "按天看进度", primary, Modifier.weight(1f)) {
                navController.navigate("study_records")
            }
        }
        Spacer(Modifier.height(22.dp))

        // 错题集中章节
        Row(verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp)) {
            Text("错题集中章节", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(8.dp))
            Text("优先回看这些考点", color = textHint, fontSize = 10.sp)
        }
        Spacer(Modifier.height(10.dp))
        Column(Modifier.fillMaxWidth().padding(horizontal = 18.dp)
            .clip(RoundedCornerShape(12.dp)).background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))) {
            // When the list is empty the placeholder text is shown and the forEachIndexed loop
            // below draws nothing.
            if (chapters.isEmpty()) {
                Text("还没有错题记录，先去做几道题吧", color = textHint, fontSize = 12.sp,
                    modifier = Modifier.padding(16.dp))
            }
            // The middle element of the Triple is skipped here. Each row shows only the name and
            // the wrong count, and every row opens the same wrong-questions route.
            chapters.forEachIndexed { index, (name, _, wrongCount) ->
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth()
                        .clickable { navController.navigate("wrong_questions") }
                        .padding(horizontal = 14.dp, vertical = 13.dp)) {
                    // The accent bar alternates colors. Even indices use error and odd indices use
                    // gold, so rows 0, 2 and 4 are red.
                    Box(Modifier.width(2.dp).height(16.dp)
                        .background(if (index % 2 == 0) error else gold))
                    Spacer(Modifier.width(10.dp))
                    Text(name, color = textPrimary, fontSize = 12.sp, maxLines = 1,
                        overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    Text("$wrongCount 道错题", color = error, fontSize = 10.sp)
                }
                // A divider is drawn only between rows. With three chapters there are two dividers
                // and none after the last row.
                if (index < chapters.size - 1) {
                    // The padding comes before background, so the divider line starts 26.dp in
                    // from the left edge.
                    Box(Modifier.fillMaxWidth().height(1.dp).padding(start = 26.dp).background(divider))
                }
            }
        }
        Spacer(Modifier.height(22.dp))

        // 小贴士
        Row(verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp)
                .clip(RoundedCornerShape(10.dp)).background(primarySoft).padding(14.dp)) {
            Box(Modifier.width(3.dp).height(30.dp).clip(RoundedCornerShape(2.dp)).background(primary))
            Spacer(Modifier.width(10.dp))
            Text("错题会按最新作答结果自动更新；连续做对后，记得回错题本清理已掌握题目。",
                color = textSecondary, fontSize = 11.sp, lineHeight = 18.sp)
        }
        Spacer(Modifier.height(30.dp))
    }
}

/**
 * Draws a single entry tile made of a colored accent bar, a bold title and a hint subtitle. The
 * caller's modifier is applied first, so a weight given in a Row sets the tile's width before it
 * is clipped and bordered.
 */
@Composable
private fun ReviewEntry(title: String, subtitle: String, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable comes before the inner padding, so taps anywhere inside the border trigger
    // onClick.
    Column(modifier = modifier.clip(RoundedCornerShape(10.dp)).background(cardSurface)
        .border(1.dp, cardBorder, RoundedCornerShape(10.dp))
        .clickable(onClick = onClick).padding(14.dp)) {
        Box(Modifier.width(20.dp).height(3.dp).background(color))
        Spacer(Modifier.height(10.dp))
        Text(title, color = textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(3.dp))
        Text(subtitle, color = textHint, fontSize = 10.sp)
    }
}
