/*
 * Serves as the practice hub for one subject. It shows the order practice's stats, links to the
 * other practice kinds, the chapter list with question counts, and a button that clears the order
 * practice's record. The chapters are remembered for the life of the composition, and the stats
 * are set again only after a clear. Clearing asks for confirmation first and then wipes both the
 * saved answers and the kept position and states. PracticeStat, used by the result screen as well,
 * is defined here.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.ui.theme.warning
import com.evdevo.adapp.viewmodel.SubjectViewModel
import java.net.URLEncoder

@Composable
fun PracticeScreen(navController: NavController, subjectType: Int) {
    // Any subject other than 1 is labelled 科目四.
    val subjectName = if (subjectType == 1) "科目一" else "科目四"
    // Read on each entry, so coming back from a practice shows its new answers.
    var stats by remember { mutableStateOf(SubjectViewModel.getPracticeStats(subjectType, "order")) }
    // Pairs of chapter name and question count, fetched once per composition of this page.
    val chapters = remember { TopicService.getChaptersWithCount(subjectType) }
    // Whether the clear-record dialog is showing.
    var confirming by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, "${subjectName}练习")

        // The padding follows verticalScroll, so it indents the scrolling content while the scroll
        // area keeps the full width.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // 顺序练习统计
            PracticeCard {
                Row(modifier = Modifier.padding(vertical = 16.dp)) {
                    // Shows answered over total for the order practice; accuracyRate is shown as
                    // given, with a % added.
                    PracticeStat("${stats.answered}/${stats.total}", "已做", Modifier.weight(1f))
                    PracticeStat("${stats.correct}", "答对", Modifier.weight(1f))
                    PracticeStat("${stats.wrong}", "答错", Modifier.weight(1f))
                    PracticeStat("${stats.accuracyRate}%", "正确率", Modifier.weight(1f))
                }
            }
            Spacer(modifier = Modifier.height(14.dp))

            PracticeCard {
                // Each row pushes its route with this subject; the order and random rows open the
                // same question screen with different practice types.
                MineRow("顺序练习", "按题库顺序", primary) { navController.navigate("question/order/$subjectType") }
                MineLine()
                MineRow("随机练习", "打乱顺序", primary) { navController.navigate("question/random/$subjectType") }
                MineLine()
                // simulation_exam takes the subject as a query argument, not as a path segment.
                MineRow("模拟考试", "按考试规则计时", error) { navController.navigate("simulation_exam?subjectType=$subjectType") }
                MineLine()
                MineRow("精选500题", "高频 · 易错 · 冲刺", warning) { navController.navigate("choice500/$subjectType") }
                MineLine()
                MineRow("考前密卷", "", error) { navController.navigate("secrecy/$subjectType") }
                MineLine()
                // The last two rows have no subtitle and pass an empty string.
                MineRow("难题攻克", "", gold) { navController.navigate("hard_question/$subjectType") }
            }
            Spacer(modifier = Modifier.height(20.dp))

            Text("章节练习", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(10.dp))
            // The rows come from the remembered list; an empty list leaves an empty card.
            PracticeCard {
                chapters.forEachIndexed { index, (chapter, count) ->
                    // Navigation decodes the path once and AppNav decodes the chapter again with
                    // URLDecoder, so the name is encoded twice ("+" in a name would be lost otherwise).
                    MineRow(chapter, "$count 题", success) {
                        navController.navigate("chapter_questions/$subjectType/${Uri.encode(URLEncoder.encode(chapter, "UTF-8"))}")
                    }
                    // A divider goes only between rows: with three chapters, after the first and
                    // the second.
                    if (index < chapters.size - 1) MineLine()
                }
            }

            // Only opens the dialog; nothing is cleared until 确定 is tapped.
            TextButton(onClick = { confirming = true }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("清空记录", color = textSecondary, fontSize = 13.sp)
            }
            Spacer(modifier = Modifier.height(30.dp))
        }
    }

    // The dialog sits outside the column and overlays the page. Dismissing it or tapping 取消 keeps
    // the record, while 确定 clears it and then reassigns stats, so the card shows the emptied
    // figures at once.
    if (confirming) {
        AlertDialog(
            onDismissRequest = { confirming = false },
            title = { Text("清空记录", color = textPrimary) },
            text = { Text("确定清空顺序练习的答题记录吗？", color = textSecondary) },
            confirmButton = {
                TextButton(onClick = {
                    // The kept position and answered states go too, or the practice would reopen
                    // showing answers that no longer count.
                    SubjectViewModel.clearPracticeAnswers(subjectType, "order")
                    AnswerStateManager.clearPractice("order", subjectType, stats.total)
                    stats = SubjectViewModel.getPracticeStats(subjectType, "order")
                    confirming = false
                }) { Text("确定", color = error) }
            },
            dismissButton = { TextButton(onClick = { confirming = false }) { Text("取消", color = textSecondary) } },
            containerColor = cardSurface
        )
    }
}

/** A centred value over its label; the caller's weight gives each one an equal share of the row. */
@Composable
internal fun PracticeStat(value: String, label: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textHint, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

@Composable
private fun PracticeCard(content: @Composable () -> Unit) {
    // A rounded, bordered surface that stacks its content; the clip comes before the background,
    // so the fill follows the 12.dp corners.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
    ) { content() }
}
