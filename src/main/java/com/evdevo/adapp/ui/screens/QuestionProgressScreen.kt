/*
 * Shows the 答题卡 sheet for a running practice: a grid of question numbers coloured by their saved
 * answers, with totals above it. It reads the question list the question screen left in
 * SubjectViewModel.currentPracticeQuestions. It then re-reads each answer from AnswerStateManager
 * under the keys that screen uses, built from the practice type and the catValue of the entry
 * below. Tapping a number saves it as the practice's position and pops back, and the question
 * screen picks up that position when it returns.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.errorSoft
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

@Composable
fun QuestionProgressScreen(navController: NavController, practiceType: String, subjectType: Int, currentIndex: Int) {
    // The same list, in the same order, that the question screen set, so grid number i matches
    // that screen's position i.
    val topics = SubjectViewModel.currentPracticeQuestions
    // The question screen below names the chapter or category whose states this sheet shows;
    // read once, as the entry below changes when this screen pops.
    val key = remember { practiceKey(practiceType, navController.previousBackStackEntry?.arguments?.getString("catValue").orEmpty()) }
    // The same key the question screen keeps its position under, so a tapped number is found where
    // that screen reads it.
    val progressKey = AnswerStateManager.generatePracticeProgressKey(key, subjectType)
    // Each answer is looked up by both position and question id, as the question screen stores it;
    // "" means unanswered.
    val answers = remember {
        val stateKey = AnswerStateManager.generatePracticeStateKey(key, subjectType)
        topics.mapIndexed { i, t -> AnswerStateManager.getQuestionState(stateKey, i, t.id) }
    }
    // The wrong count shown below is answered minus correct: 10 answered with 7 right gives 3.
    val correct = topics.indices.count { topics[it].isCorrectAnswer(answers[it]) }
    val answered = answers.count { it.isNotEmpty() }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, "答题卡")
        Text(
            "已答 $answered · 答对 $correct · 答错 ${answered - correct}",
            modifier = Modifier.padding(horizontal = 20.dp),
            color = textSecondary,
            fontSize = 13.sp
        )
        Spacer(modifier = Modifier.height(10.dp))
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 14.dp)
        ) {
            // Six numbers per row: 14 questions give rows of 6, 6 and 2.
            topics.indices.chunked(6).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    // Each cell is an equal-weight square. The cell at currentIndex, the question
                    // that was open when the sheet was opened, gets a 2.dp primary border.
                    row.forEach { i ->
                        val answer = answers[i]
                        // A blank number keeps the plain card, a right one is green on the soft
                        // primary fill, and a wrong one is red.
                        val (background, color) = when {
                            answer.isEmpty() -> cardSurface to textSecondary
                            topics[i].isCorrectAnswer(answer) -> primarySoft to success
                            else -> errorSoft to error
                        }
                        // A tap keeps the number as the practice's position, which the question
                        // screen reads when it comes back.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(5.dp)
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(8.dp))
                                .background(background)
                                .border(if (i == currentIndex) 2.dp else 1.dp, if (i == currentIndex) primary else cardBorder, RoundedCornerShape(8.dp))
                                .clickable {
                                    AnswerStateManager.saveProgress(progressKey, i)
                                    navController.popBackStack()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            // Numbers are shown from 1, while positions count from 0.
                            Text("${i + 1}", color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                    // Keeps the cells of a short last row as wide as the others.
                    repeat(6 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                }
            }
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}
