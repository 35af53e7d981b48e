/*
 * Shows two lists in one screen, wrong questions and favourites, switched by a tab row. The first
 * tab comes from the route that opened the screen. Both lists load from SubjectViewModel when the
 * screen enters composition. The selected list is grouped by subject, and each group gets a header
 * that opens a practice route for that book and subject. BookItem renders each question; a wrong
 * question shows the saved wrong answer, and a favourite shows a remove button. After a removal
 * only the favourites list is read again.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.errorSoft
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

/**
 * The position in this list is the tab value: 0 is the wrong book and 1 is favourites. The code
 * below branches on those two numbers.
 */
private val BOOK_TABS = listOf("错题", "收藏")

@Composable
fun WrongQuestionsScreen(navController: NavController) {
    // "wrong_questions" and "favorites" both show this screen and pass nothing else, so the route
    // that opened it picks the first tab.
    var tab by rememberSaveable {
        // rememberSaveable keeps a tab the user switched to across configuration changes. The
        // route decides the tab only when no saved value exists.
        mutableIntStateOf(if (navController.currentBackStackEntry?.destination?.route == "favorites") 1 else 0)
    }
    // Both lists stay empty until the effect below fills them, so the first frame shows the empty
    // message.
    var wrong by remember { mutableStateOf<List<TopicForm>>(emptyList()) }
    var favorites by remember { mutableStateOf<List<TopicForm>>(emptyList()) }

    // Reloaded on every entry, so a practice opened from here shows its effect on return.
    LaunchedEffect(Unit) {
        // Subject 1 comes before subject 4. groupBy keeps first-seen key order, so the 科目一 section
        // is listed first.
        wrong = SubjectViewModel.getWrongPracticeTopics(1) + SubjectViewModel.getWrongPracticeTopics(4)
        favorites = SubjectViewModel.getAllCollectedTopics()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        // The header title follows the selected tab, not the route that opened the screen.
        BackHeader(navController, if (tab == 0) "错题本" else "收藏夹")

        Row(modifier = Modifier.fillMaxWidth().background(cardSurface)) {
            BOOK_TABS.forEachIndexed { i, label ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { tab = i }
                        .padding(top = 10.dp, bottom = 6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = label,
                        color = if (tab == i) primary else textSecondary,
                        fontSize = 15.sp,
                        fontWeight = if (tab == i) FontWeight.Bold else FontWeight.Normal
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // The unselected underline is drawn transparent rather than left out, so both
                    // tabs keep the same height and the labels do not shift.
                    Box(modifier = Modifier.width(20.dp).height(2.dp).background(if (tab == i) primary else Color.Transparent))
                }
            }
        }

        // Switching tabs swaps only the list; the scroll state below is shared by both tabs.
        val topics = if (tab == 0) wrong else favorites
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            if (topics.isEmpty()) {
                Text(
                    text = if (tab == 0) "暂无错题" else "暂无收藏",
                    modifier = Modifier.fillMaxWidth().padding(vertical = 48.dp),
                    color = textHint,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
            }
            // One section per subject, each with its own practice entry.
            for ((subjectType, group) in topics.groupBy { it.subjectType }) {
                Spacer(modifier = Modifier.height(16.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Any subject type other than 1 is labelled 科目四.
                    Text(
                        text = "${if (subjectType == 1) "科目一" else "科目四"} · ${group.size} 道",
                        modifier = Modifier.weight(1f),
                        color = textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = if (tab == 0) "练习错题" else "练习收藏",
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(if (tab == 0) error else success)
                            .clickable { navController.navigate("question/${if (tab == 0) "wrong" else "favorite"}/$subjectType") }
                            .padding(horizontal = 12.dp, vertical = 6.dp),
                        color = cardSurface,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                for (topic in group) {
                    Spacer(modifier = Modifier.height(10.dp))
                    // Wrong items pass an answer and no remove action; favourites pass the
                    // reverse. BookItem shows its answer line and remove button from these nulls.
                    if (tab == 0) {
                        // Any wrong answer saved in some mode: that is what put the question here.
                        BookItem(topic, topic.answers.values.firstOrNull { topic.isWrongAnswer(it) }.orEmpty(), null)
                    } else {
                        BookItem(topic, null) {
                            SubjectViewModel.removeFavorite(topic.id)
                            // Reading the list again, rather than filtering it locally, makes the
                            // screen match what is stored after the removal.
                            favorites = SubjectViewModel.getAllCollectedTopics()
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}

/** One question of either book: a wrong one shows the user's answer, a favourite can be removed. */
@Composable
private fun BookItem(topic: TopicForm, yourAnswer: String?, onRemove: (() -> Unit)?) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
            .padding(14.dp)
    ) {
        // The chapter line is cut to one line with an ellipsis so that the remove button keeps its
        // place at the end of the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "${topic.typeName} · ${topic.topicChapter}",
                modifier = Modifier.weight(1f),
                color = textHint,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Only favourites pass a callback, so only they get the button.
            if (onRemove != null) {
                Text(
                    text = "移除",
                    modifier = Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(errorSoft)
                        .clickable(onClick = onRemove)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = error,
                    fontSize = 11.sp
                )
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(topic.topicTitle, color = textPrimary, fontSize = 14.sp, lineHeight = 21.sp)
        Spacer(modifier = Modifier.height(10.dp))
        Row {
            // A null answer hides this part and leaves only the correct answer. An empty string
            // still shows the label.
            if (yourAnswer != null) {
                Text("你的答案：$yourAnswer", color = error, fontSize = 12.sp)
                Spacer(modifier = Modifier.width(16.dp))
            }
            Text("正确答案：${topic.topicAnswer}", color = success, fontSize = 12.sp)
        }
    }
}
