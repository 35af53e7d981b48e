/*
 * Shows one subject's set of three practice papers, each with a progress bar and a button that
 * opens its questions. Choice500Screen loads the topics for three practice modes through
 * TopicService in a one-time effect. It turns each list into a ChoicePaper, with a completed count
 * from countCompleted, and stores the result in remembered state. ChoicePaperItem draws one paper
 * from that state and passes taps back through its onClick callback. The screen then builds a
 * navigation route from the tapped paper's practiceType and the subjectType it was given.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.R
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.elevatedSurface
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.ui.theme.warning
import com.evdevo.adapp.ui.theme.warningSoft

@Composable
fun Choice500Screen(navController: NavController, subjectType: Int) {
    // Only a subjectType of 1 picks the first label; every other value, not just 4, falls through
    // to the second label.
    val subjectName = if (subjectType == 1) "科一" else "科四"
    // The list starts empty, so the paper section shows only its heading until the effect assigns
    // the loaded papers.
    var papers by remember { mutableStateOf<List<ChoicePaper>>(emptyList()) }

    // Keyed on Unit, this runs once when the screen enters composition. Recomposition does not
    // rerun it, and a new subjectType while the screen stays composed does not reload it, so the
    // counts do not refresh until the screen is composed again. The three loads run one after
    // another inside the same coroutine.
    LaunchedEffect(Unit) {
        val high = TopicService.getPracticeTopics(subjectType, PracticeMode.HIGH)
        val fallibility = TopicService.getPracticeTopics(subjectType, PracticeMode.FALLIBILITY)
        val sprint = TopicService.getPracticeTopics(subjectType, PracticeMode.SPRINT)
        // Assigning a new list to the state triggers recomposition. The titles are fixed text,
        // while each total is the size of the loaded list, so a title's number and the total shown
        // beside it can differ.
        papers = listOf(
            ChoicePaper(1, "高频300题", high.size, countCompleted(high, PracticeMode.HIGH), "high", PracticeMode.HIGH),
            ChoicePaper(2, "易错100题", fallibility.size, countCompleted(fallibility, PracticeMode.FALLIBILITY), "fallibility", PracticeMode.FALLIBILITY),
            ChoicePaper(3, "冲刺100题", sprint.size, countCompleted(sprint, PracticeMode.SPRINT), "sprint", PracticeMode.SPRINT)
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This text acts as the back button; a tap pops the current destination off the
            // navigation back stack.
            Text(
                text = "‹",
                modifier = Modifier
                    .size(40.dp)
                    .clickable { navController.popBackStack() },
                color = textPrimary,
                fontSize = 32.sp,
                textAlign = TextAlign.Center
            )
            // The weight gives the title all width left over after the two 40dp side elements.
            Text(
                text = "${subjectName}精选500题",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // This balances the 40dp back button, so the weighted title stays centred on the row
            // and not shifted to the right.
            Spacer(modifier = Modifier.width(40.dp))
        }

        // Scrolling is applied before the horizontal padding, so the whole content column scrolls
        // together under the fixed top bar.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.zx_b7833db1),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(180.dp)
                    .shadow(10.dp, RoundedCornerShape(14.dp), ambientColor = warning.copy(alpha = 0.22f), spotColor = warning.copy(alpha = 0.22f))
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.Crop
            )
            Spacer(modifier = Modifier.height(16.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(
                        androidx.compose.ui.graphics.Brush.linearGradient(
                            listOf(warningSoft.copy(alpha = 0.65f), cardSurface)
                        )
                    )
                    .padding(horizontal = 16.dp, vertical = 18.dp)
            ) {
                Text(
                    text = "精选3套试卷",
                    color = warning,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(14.dp))

                // Rows appear in list order, and a spacer follows every row, including the last
                // one.
                for (paper in papers) {
                    ChoicePaperItem(
                        paper = paper,
                        onClick = {
                            navController.navigate("question/${paper.practiceType}/$subjectType")
                        }
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                }
            }

            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

@Composable
private fun ChoicePaperItem(
    paper: ChoicePaper,
    onClick: () -> Unit
) {
    // This guard avoids dividing by zero when a mode returned no topics; such a paper shows an
    // empty bar and "0/0". For example, 30 completed out of 300 gives 0.1.
    val progress = if (paper.totalQuestions > 0) {
        paper.completedQuestions.toFloat() / paper.totalQuestions.toFloat()
    } else {
        0f
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(6.dp, RoundedCornerShape(12.dp), ambientColor = warning.copy(alpha = 0.16f), spotColor = warning.copy(alpha = 0.16f))
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = paper.title,
                color = textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(10.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(elevatedSurface)
                ) {
                    // fillMaxWidth(progress) takes that fraction of the grey track's width, so 0.1
                    // fills one tenth of it.
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progress)
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                androidx.compose.ui.graphics.Brush.horizontalGradient(
                                    listOf(warning, warning.copy(alpha = 0.7f))
                                )
                            )
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                // The raw counts are shown next to the bar, so the number and the bar width both
                // come from the same two fields.
                Text(
                    text = "${paper.completedQuestions}/${paper.totalQuestions}",
                    color = textSecondary,
                    fontSize = 14.sp
                )
            }
        }

        Spacer(modifier = Modifier.width(12.dp))

        // Only this button is clickable, not the whole row. The clickable modifier comes after
        // clip, so the tap area and ripple follow the rounded shape.
        Box(
            modifier = Modifier
                .shadow(8.dp, RoundedCornerShape(12.dp), ambientColor = warning.copy(alpha = 0.35f), spotColor = warning.copy(alpha = 0.35f))
                .clip(RoundedCornerShape(12.dp))
                .background(
                    androidx.compose.ui.graphics.Brush.horizontalGradient(
                        listOf(warning, warning.copy(alpha = 0.78f))
                    )
                )
                .clickable { onClick() }
                .padding(horizontal = 18.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(text = "去练题", color = onPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * A topic counts as completed when getAnswer for the given mode returns a non-empty value. An
 * answer stored under a different mode does not count toward this paper.
 */
private fun countCompleted(list: List<TopicForm>, mode: PracticeMode): Int {
    return list.count { it.getAnswer(mode).isNotEmpty() }
}
