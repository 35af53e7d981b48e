/*
 * Shows study statistics: three summary figures and a per-day list, all read from
 * StudyRecordService. The state starts as an empty list and zeros, and a LaunchedEffect fills it
 * once after the screen enters composition. The first frame can therefore show zeros and the
 * empty-list placeholder before the data arrives. Each row shows a day with its question count, an
 * accuracy percentage and whole minutes. RecordStat draws one summary figure with a coloured
 * marker.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.service.StudyRecord
import com.evdevo.adapp.service.StudyRecordService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary

@Composable
fun StudyRecordsScreen(navController: NavController) {
    // Each value is its own state, so each assignment in the effect below triggers its own
    // recomposition.
    var records by remember { mutableStateOf<List<StudyRecord>>(emptyList()) }
    var streak by remember { mutableIntStateOf(0) }
    var studyDays by remember { mutableIntStateOf(0) }
    var totalMinutes by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the service is read once per entry into composition. Later changes made
    // while this screen is showing are not picked up.
    LaunchedEffect(Unit) {
        records = StudyRecordService.records()
        streak = StudyRecordService.streak()
        studyDays = StudyRecordService.studyDays()
        totalMinutes = StudyRecordService.totalMinutes()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        BackHeader(navController, "学习记录")

        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                    .padding(vertical = 16.dp)
            ) {
                // Each stat gets weight 1f, which splits the card into three equal columns.
                RecordStat("$streak", "连续学习", gold, Modifier.weight(1f))
                RecordStat("$studyDays", "学习天数", primary, Modifier.weight(1f))
                // totalMinutes is shown as-is with a minutes label appended.
                RecordStat("$totalMinutes 分钟", "累计时长", success, Modifier.weight(1f))
            }
            Spacer(modifier = Modifier.height(18.dp))
            Text("按天记录", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(10.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
            ) {
                // The placeholder and the loop below are independent. With an empty list, the loop
                // simply draws nothing.
                if (records.isEmpty()) {
                    Text("还没有学习记录", color = textHint, fontSize = 12.sp, modifier = Modifier.padding(16.dp))
                }
                // records() is newest first; dividers go only between rows.
                records.forEachIndexed { index, record ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 13.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The day string is displayed unchanged, with weight 1f so it fills the
                        // row's spare width.
                        Text(record.day, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
                        // The question count is read directly from the record.
                        Text("${record.questions} 题", color = textSecondary, fontSize = 12.sp)
                        Spacer(modifier = Modifier.width(12.dp))
                        // A day with time but no answers reads 0% rather than dividing by zero.
                        Text(
                            text = "正确率 ${if (record.questions > 0) record.correct * 100 / record.questions else 0}%",
                            color = success,
                            fontSize = 12.sp
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        // Minutes are truncated as well: 150 seconds → 2, and any day under 60
                        // seconds shows 0.
                        Text("${record.seconds / 60} 分钟", color = textSecondary, fontSize = 12.sp)
                    }
                    // With 3 records, dividers are drawn after indexes 0 and 1 only.
                    if (index < records.size - 1) {
                        // Padding is applied before background, so the 1dp line is inset 14dp from
                        // each edge rather than spanning the full card.
                        Box(modifier = Modifier.fillMaxWidth().height(1.dp).padding(horizontal = 14.dp).background(divider))
                    }
                }
            }
            // Trailing space inside the scroll, so the last card does not end flush with the
            // bottom edge.
            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}

/**
 * Stacks the large value above a label that has a 3×10dp bar in the given colour beside it.
 */
@Composable
private fun RecordStat(value: String, label: String, color: Color, modifier: Modifier = Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(value, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(5.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier.width(3.dp).height(10.dp).background(color))
            Spacer(modifier = Modifier.width(5.dp))
            Text(label, color = textHint, fontSize = 11.sp)
        }
    }
}
