/*
 * Shows the outcome of a simulated exam from the six figures on its route. The subject's exam
 * config supplies the title and the pass mark, and the score alone decides pass or fail and the
 * colour that marks it. A summary card shows the score, the verdict and four counts, with three
 * actions below it. 再考一次 replaces this result with a fresh exam, 查看错题 opens the wrong-question
 * book on top of the result, and 返回首页 pops back to the home entry.
 */
package com.evdevo.adapp.ui.screens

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.errorSoft
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

/**
 * All six figures are shown as the route gives them; only score is compared with anything.
 */
@Composable
fun ExamResultScreen(navController: NavController, subjectType: Int, score: Int, total: Int, correct: Int, wrong: Int, minutes: Int) {
    val config = SubjectViewModel.getExamConfig(subjectType)
    // Passing means reaching the pass mark: with a passScore of 90, a score of 90 passes and 89
    // fails.
    val passed = score >= config.passScore
    // One colour paints both the large score and the verdict badge, so they change together.
    val scoreColor = if (passed) success else error

    // verticalScroll keeps the lower actions reachable when the card and the buttons are taller
    // than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
    ) {
        BackHeader(navController, "考试结果")

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(config.title, color = textSecondary, fontSize = 13.sp)
            Spacer(modifier = Modifier.height(10.dp))
            // Bottom alignment, with the unit lifted by its 12.dp bottom padding, sets the small 分
            // near the foot of the 56sp score.
            Row(verticalAlignment = Alignment.Bottom) {
                Text("$score", color = scoreColor, fontSize = 56.sp, fontWeight = FontWeight.Bold)
                Text(" 分", color = textSecondary, fontSize = 14.sp, modifier = Modifier.padding(bottom = 12.dp))
            }
            Text(
                text = if (passed) "合格" else "不合格",
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (passed) primarySoft else errorSoft)
                    .padding(horizontal = 14.dp, vertical = 5.dp),
                color = scoreColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // The pass mark in this note comes from config; the full mark of 100 is fixed text.
            Text("满分 100 分，${config.passScore} 分及格；未作答的题按答错计", color = textHint, fontSize = 11.sp)
            Spacer(modifier = Modifier.height(16.dp))
            Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(divider))
            Spacer(modifier = Modifier.height(16.dp))
            // SpaceAround spreads the four stats evenly, and each one is as wide as its own text.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround) {
                ResultStat("$total", "总题数")
                ResultStat("$correct", "答对")
                ResultStat("$wrong", "答错")
                ResultStat("$minutes 分钟", "用时")
            }
        }

        Spacer(modifier = Modifier.height(24.dp))
        // ResultAction takes the label, the fill, the text colour and the border colour, then the
        // action.
        ResultAction("再考一次", primary, onPrimary, primary) {
            // A new paper replaces this result, so back from it skips the old score.
            navController.navigate("simulation_exam?subjectType=$subjectType") {
                // popUpTo takes the result's route pattern, so the result entry and anything above
                // it are popped before the exam is pushed; the entries under the result stay.
                popUpTo("exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}") { inclusive = true }
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // A plain navigate pushes the wrong-question book over the result, so going back from it
        // returns here.
        ResultAction("查看错题", cardSurface, error, cardBorder) { navController.navigate("wrong_questions") }
        Spacer(modifier = Modifier.height(12.dp))
        // Pops every entry above home and keeps home itself, because inclusive is false; if home
        // is not on the stack, nothing is popped.
        ResultAction("返回首页", Color.Transparent, textSecondary, Color.Transparent) { navController.popBackStack("home", false) }
        Spacer(modifier = Modifier.height(30.dp))
    }
}

/**
 * One centred value over its label; the card's bottom row holds four of these.
 */
@Composable
private fun ResultStat(value: String, label: String) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Text(label, color = textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    }
}

/**
 * A full-width text used as a button. The clip and the border share one 12.dp shape, and clickable
 * comes before the inner padding, so a tap anywhere on the padded area counts.
 */
@Composable
private fun ResultAction(label: String, background: Color, content: Color, border: Color, onClick: () -> Unit) {
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(background)
            .border(1.dp, border, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 13.dp),
        color = content,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}
