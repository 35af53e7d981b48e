/*
 * Shows the questions of one chapter and starts practising them through QuestionSetPage, a page
 * that works for any list of questions. The chapter screen filters the subject's questions by
 * chapter and counts those with an answer saved under CATEGORY. It then hands QuestionSetPage a
 * title, a summary line and the route to open. QuestionSetPage only lays out what it is given and
 * navigates to that route when the start button is pressed.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

@Composable
fun ChapterQuestionsScreen(navController: NavController, subjectType: Int, chapter: String) {
    // Read on each entry, so returning from the question screen updates the answered count.
    val topics = remember { SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.topicChapter == chapter } }

    // The question screen saves chapter answers under CATEGORY, so only those count as done here.
    val answered = topics.count { it.getAnswer(PracticeMode.CATEGORY).isNotEmpty() }
    // Uri.encode, not URLEncoder: navigation decodes query values without turning '+' into a space.
    val value = Uri.encode(chapter)
    // With 12 questions, 5 of them with a CATEGORY answer, the summary reads "共 12 题 · 已做 5 题".
    // The encoded chapter serves as both the filter value and the title on the question screen.
    QuestionSetPage(navController, chapter, "共 ${topics.size} 题 · 已做 $answered 题", topics,
        "question/chapter/$subjectType?catType=chapter&catValue=$value&catTitle=$value")
}

/** A set of questions: its size, the stems, and a start that opens them on the question screen. */
@Composable
internal fun QuestionSetPage(navController: NavController, title: String, summary: String, topics: List<TopicForm>, startRoute: String) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, title)

        // weight(1f) gives the list the height left over after the header and the start button, so
        // the list scrolls while the button stays at the bottom.
        Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Text(summary, color = textSecondary, fontSize = 13.sp, modifier = Modifier.padding(vertical = 10.dp))
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))) {
                if (topics.isEmpty()) {
                    Text("暂无题目", color = textHint, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
                }
                // Rows are numbered from 1 in the order of the list the caller passes.
                topics.forEachIndexed { index, topic ->
                    Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                        // The fixed 26dp width keeps the stems aligned whether the number has one
                        // digit or three.
                        Text("${index + 1}.", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                            modifier = Modifier.width(26.dp))
                        Text(topic.topicTitle, color = textPrimary, fontSize = 12.sp, lineHeight = 18.sp,
                            maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
                    }
                    if (index < topics.size - 1) {
                        // The divider starts 40dp in, which is the 14dp row padding plus the 26dp
                        // number column, so it lines up under the stems.
                        Box(Modifier.fillMaxWidth().height(1.dp).padding(start = 40.dp).background(divider))
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
        }

        // An empty set has nothing to practise, so it gets no start button.
        if (topics.isNotEmpty()) {
            // clickable comes before the inner vertical padding, so the whole padded button takes
            // the tap. navigationBarsPadding keeps the button above the system navigation bar.
            Text("开始练习", color = onPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(16.dp)
                    .clip(RoundedCornerShape(12.dp)).background(primary)
                    .clickable { navController.navigate(startRoute) }.padding(vertical = 14.dp))
        }
    }
}
