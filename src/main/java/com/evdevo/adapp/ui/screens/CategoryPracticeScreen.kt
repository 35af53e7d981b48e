/*
 * Lists the question kinds of one subject as rows with their question counts. Tapping a row opens
 * the question screen on the category route, filtered to that kind.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.viewmodel.SubjectViewModel

/**
 * remember reads the kinds once each time the screen enters composition, so the counts reflect the
 * bank as it was when the screen opened.
 */
@Composable
fun CategoryPracticeScreen(navController: NavController, subjectType: Int) {
    // One category per question kind that the subject's bank holds, in kind order (判断, 单选, 多选).
    val kinds = remember { SubjectViewModel.getOrderPracticeTopics(subjectType).groupBy { it.topicType }.toSortedMap().values.toList() }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, "专项练习")

        Column(Modifier.fillMaxWidth().padding(16.dp).clip(RoundedCornerShape(12.dp)).background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))) {
            if (kinds.isEmpty()) {
                Text("暂无题目", color = textHint, fontSize = 13.sp, modifier = Modifier.padding(16.dp))
            }
            // Row colours cycle through three: the first kind gets primary, the second gold, the
            // third error, and a fourth would start again at primary.
            kinds.forEachIndexed { index, topics ->
                val kind = topics.first()
                // catValue is the field TopicForm.categoryValue("type") gives, so the question screen
                // picks exactly this kind.
                MineRow(kind.typeName, "${topics.size} 题", listOf(primary, gold, error)[index % 3]) {
                    // typeName is Chinese text, so catTitle goes through Uri.encode to stay one
                    // valid query value.
                    navController.navigate("question/category/$subjectType?catType=type&catValue=${kind.topicType}&catTitle=${Uri.encode(kind.typeName)}")
                }
                // Dividers go between rows only, with none after the last.
                if (index < kinds.size - 1) MineLine()
            }
        }
    }
}
