/*
 * Shows the outcome of a finished practice from the counts on its route and offers three ways on.
 * The finished question screen is expected directly below, and its arguments give back the chapter
 * or category. With them 再练一次 clears that practice's saved states and opens the same practice
 * afresh in place of the old screen. 查看错题 pushes the wrong-question book, and 返回首页 pops back to
 * home.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

@Composable
fun PracticeResultScreen(navController: NavController, practiceType: String, subjectType: Int, total: Int, correct: Int, wrong: Int, time: Int) {
    // Whole percent of the answered questions: 2 right of 3 gives 66.
    val accuracy = if (total > 0) correct * 100 / total else 0
    // The finished question screen lies below; it names the chapter or category to practise again.
    val questionEntry = remember { navController.previousBackStackEntry }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, "练习结果")
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                .padding(vertical = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With nothing answered the total is 0, so accuracy falls back to 0 and the card shows
            // 0% rather than dividing by zero.
            Text("$accuracy%", color = primary, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            Text("正确率", color = textHint, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(20.dp))
            // Equal weights split the row into four columns of the same width.
            Row(modifier = Modifier.fillMaxWidth()) {
                PracticeStat("$total", "已答", Modifier.weight(1f))
                PracticeStat("$correct", "答对", Modifier.weight(1f))
                PracticeStat("$wrong", "答错", Modifier.weight(1f))
                // The seconds are split into minutes and the rest: 125 gives 2分5秒.
                PracticeStat("${time / 60}分${time % 60}秒", "用时", Modifier.weight(1f))
            }
        }
        Spacer(modifier = Modifier.height(30.dp))

        // The retry rebuilds the question route from the entry below. The count given to
        // clearPractice is the size of SubjectViewModel.currentPracticeQuestions, the list the
        // question screen last set. With no catValue the route is plain, for example
        // question/order/1. Otherwise catType, catValue and catTitle go back as encoded query
        // arguments. If no entry lies below, no popUpTo is set and the practice is simply pushed
        // on top.
        Button(
            onClick = {
                val args = questionEntry?.arguments
                val catValue = args?.getString("catValue").orEmpty()
                // Again means from the first question with nothing answered, under the same keys
                // the question screen keeps them.
                AnswerStateManager.clearPractice(practiceKey(practiceType, catValue), subjectType, SubjectViewModel.currentPracticeQuestions.size)
                val query = if (catValue.isEmpty()) "" else "?catType=${Uri.encode(args?.getString("catType").orEmpty())}" +
                    "&catValue=${Uri.encode(catValue)}&catTitle=${Uri.encode(args?.getString("catTitle").orEmpty())}"
                navController.navigate("question/$practiceType/$subjectType$query") {
                    // The finished question screen goes with the result, so back leads where the practice began.
                    questionEntry?.let { popUpTo(it.destination.id) { inclusive = true } }
                }
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp).height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primary),
            shape = RoundedCornerShape(12.dp)
        ) {
            Text("再练一次", color = onPrimary, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Pushes the wrong-question book over the result, so going back from it returns here.
        OutlinedButton(
            onClick = { navController.navigate("wrong_questions") },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp).height(48.dp),
            shape = RoundedCornerShape(12.dp),
            border = BorderStroke(1.dp, primary)
        ) {
            Text("查看错题", color = primary, fontWeight = FontWeight.Bold)
        }
        // Pops every entry above home and keeps home; if home is not on the stack, the stack is
        // left as it is.
        TextButton(
            onClick = { navController.popBackStack("home", false) },
            modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 8.dp)
        ) {
            Text("返回首页", color = textSecondary, fontSize = 14.sp)
        }
    }
}
