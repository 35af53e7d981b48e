/*
 * Runs a timed mock exam. It loads the exam config and one paper, lets the user page through
 * questions and pick options, and counts down from config.durationMinutes minutes. Answers sit in
 * a state map keyed by question id, and the answered count, the option highlights and the hand-in
 * check all read that map. handIn can be reached in three ways: the countdown reaching zero, the
 * hand-in button when every question is answered, or the confirmation dialog. It saves each given
 * answer under PracticeMode.SPRINT, grades it, adds a study record, and navigates to the result
 * route while removing the exam from the back stack. ExamOption draws one selectable option row,
 * and ExamAction draws one bottom button.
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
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
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.service.StudyRecordService
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.elevatedSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel
import kotlinx.coroutines.delay

@Composable
fun SimulationExamScreen(navController: NavController, subjectType: Int) {
    // remember has no keys, so the config is read once for the life of this composition.
    val config = remember { SubjectViewModel.getExamConfig(subjectType) }
    // Drawn once per entry into the screen, so recomposition never reshuffles the paper.
    val paper = remember { SubjectViewModel.getExamTopics(subjectType) }
    // Chosen answers by question id; nothing is checked until the paper is handed in.
    val answers = remember { mutableStateMapOf<Long, String>() }
    var index by remember { mutableIntStateOf(0) }
    // The countdown starts at the full duration in seconds, for example 45 minutes → 2700.
    var secondsLeft by remember { mutableIntStateOf(config.durationMinutes * 60) }
    var confirmOpen by remember { mutableStateOf(false) }
    var handedIn by remember { mutableStateOf(false) }

    // A local function that reads the current state values above each time it runs. The handedIn
    // flag makes grading, saving and navigation happen at most once.
    fun handIn() {
        // The timer may still tick while the screen slides out; hand in only once.
        if (handedIn) return
        handedIn = true
        var correct = 0
        // Unanswered questions count as wrong but have no answer to save.
        for (topic in paper) {
            val answer = answers[topic.id] ?: continue
            TopicService.topicDao.saveAnswer(topic.id, PracticeMode.SPRINT, answer)
            if (topic.isCorrectAnswer(answer)) correct++
        }
        // For example, a 2700-second exam handed in with 600 seconds left gives 2100 elapsed
        // seconds, which the route receives as 2100 / 60 = 35 whole minutes.
        val elapsed = config.durationMinutes * 60 - secondsLeft
        // answers.size counts only the questions that have an answer. A 100-question paper with 90
        // answered therefore records 90 questions.
        StudyRecordService.addStudy(answers.size, correct, elapsed)
        // Each question is worth 100 / the paper's size, so a short paper still scores out of 100.
        val score = if (paper.isEmpty()) 0 else correct * 100 / paper.size
        // The route segments are subject, score, total, correct, wrong and minutes. Wrong is size
        // − correct, so unanswered questions are included in it. Popping the exam route
        // inclusively means Back from the result screen skips the finished paper.
        navController.navigate("exam_result/$subjectType/$score/${paper.size}/$correct/${paper.size - correct}/${elapsed / 60}") {
            popUpTo("simulation_exam?subjectType={subjectType}") { inclusive = true }
        }
    }

    // Keyed on Unit, so the countdown starts once when the screen enters composition and is
    // cancelled when it leaves. If durationMinutes is 0, the loop is skipped and the paper is
    // handed in at once.
    LaunchedEffect(Unit) {
        while (secondsLeft > 0) {
            delay(1000)
            secondsLeft--
        }
        handIn()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        BackHeader(navController, config.title)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("${index + 1}/${paper.size}", color = textSecondary, fontSize = 14.sp)
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1f lets the answered count take the spare width and pushes the timer to the
            // right edge. The timer shows secondsLeft as minutes:seconds, for example 125 → 02:05.
            Text("已答 ${answers.size}", color = textHint, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // The last minute turns red.
            Text(
                text = "%02d:%02d".format(secondsLeft / 60, secondsLeft % 60),
                color = if (secondsLeft < 60) error else primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.height(12.dp))

        // getOrNull turns an empty paper into the placeholder text below instead of an index
        // error.
        val topic = paper.getOrNull(index)
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            if (topic == null) {
                Text("题库暂无题目", color = textHint, fontSize = 14.sp, modifier = Modifier.padding(vertical = 24.dp))
            } else {
                // Unanswered questions read as "". The `letter in chosen` check is a substring
                // test, which works because every letter is a single character.
                val chosen = answers[topic.id].orEmpty()
                Text(
                    text = if (topic.topicType == 3) "${topic.typeName} · 选出全部正确选项" else topic.typeName,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(primarySoft)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    color = primary,
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(topic.topicTitle, color = textPrimary, fontSize = 17.sp, lineHeight = 26.sp)
                Spacer(modifier = Modifier.height(18.dp))
                // Letters follow option position: index 0 → A, index 2 → C.
                topic.options.forEachIndexed { i, option ->
                    val letter = ('A' + i).toString()
                    // Worked toggle: chosen "AC" plus a tap on B gives "ACB", sorted to "ABC".
                    // Tapping A again on "A" gives "", which the next line treats as no answer.
                    ExamOption(letter, option, letter in chosen) {
                        // 多选 toggles the letter and keeps the letters in order; the others replace the answer.
                        val next = if (topic.topicType == 3) {
                            (if (letter in chosen) chosen.replace(letter, "") else chosen + letter).toList().sorted().joinToString("")
                        } else letter
                        // Dropping empty answers keeps answers.size equal to the number of
                        // answered questions, which the hand-in check and the dialog count rely
                        // on.
                        if (next.isEmpty()) answers.remove(topic.id) else answers[topic.id] = next
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardSurface)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The enabled flags keep index within 0 until size − 1. On an empty paper both arrows
            // are disabled, because 0 < −1 is false.
            ExamAction("上一题", index > 0, Modifier.weight(1f)) { index-- }
            Spacer(modifier = Modifier.width(10.dp))
            ExamAction("交卷", true, Modifier.weight(1f), filled = true) {
                // Any unanswered question opens the confirmation first. An empty paper gives 0 <
                // 0, so it hands in straight away with a score of 0.
                if (answers.size < paper.size) confirmOpen = true else handIn()
            }
            Spacer(modifier = Modifier.width(10.dp))
            ExamAction("下一题", index < paper.size - 1, Modifier.weight(1f)) { index++ }
        }
    }

    // The dialog's count is paper.size − answers.size, taken from the same map the hand-in button
    // checks.
    if (confirmOpen) {
        AlertDialog(
            onDismissRequest = { confirmOpen = false },
            title = { Text("交卷确认", color = textPrimary, fontWeight = FontWeight.Bold) },
            text = { Text("还有 ${paper.size - answers.size} 题未作答，确定交卷吗？", color = textSecondary) },
            confirmButton = {
                TextButton(onClick = { confirmOpen = false; handIn() }) { Text("确定交卷", color = error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmOpen = false }) { Text("继续答题", color = primary) }
            },
            containerColor = cardSurface
        )
    }
}

/**
 * Draws one option as a rounded row. When selected, its fill, its border and the letter badge all
 * switch to the primary colours.
 */
@Composable
private fun ExamOption(letter: String, text: String, selected: Boolean, onClick: () -> Unit) {
    // Clip before background, border and clickable so all three follow the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(if (selected) primarySoft else cardSurface)
            .border(1.dp, if (selected) primary else cardBorder, RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 26dp circular badge holding the option letter.
        Box(
            modifier = Modifier
                .size(26.dp)
                .clip(CircleShape)
                .background(if (selected) primary else elevatedSurface),
            contentAlignment = Alignment.Center
        ) {
            Text(letter, color = if (selected) onPrimary else textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.width(12.dp))
        Text(text, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 15.sp)
    }
}

/**
 * One bottom button. enabled goes to clickable, so a disabled button ignores taps. A filled button
 * keeps onPrimary text whatever enabled is, while an outlined one dims to textHint when disabled.
 */
@Composable
private fun ExamAction(label: String, enabled: Boolean, modifier: Modifier, filled: Boolean = false, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (filled) primary else Color.Transparent)
            .border(1.dp, if (filled) primary else cardBorder, RoundedCornerShape(10.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 11.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = label,
            color = if (filled) onPrimary else if (enabled) textPrimary else textHint,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
