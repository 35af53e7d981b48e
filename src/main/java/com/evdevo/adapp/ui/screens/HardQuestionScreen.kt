/*
 * Lists the given subject's fallibility questions through QuestionSetPage, with a title per
 * subject (1 gives 科目一, any other value 科目四), a count line and the fallibility question route that
 * opens them.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.evdevo.adapp.viewmodel.SubjectViewModel

@Composable
fun HardQuestionScreen(navController: NavController, subjectType: Int) {
    // The bank's fallibility set is what this screen calls hard questions.
    val topics = remember { SubjectViewModel.getFallibilityTopics(subjectType) }
    QuestionSetPage(navController, if (subjectType == 1) "科目一难题攻克" else "科目四难题攻克",
        "共 ${topics.size} 道易错难题", topics, "question/fallibility/$subjectType")
}
