/*
 * Shows the entry screen for a pre-exam paper: it picks a title from subjectType, reads answer
 * stats from SubjectViewModel on first composition and loads the paper's topic list in a
 * LaunchedEffect to count its questions. A card shows a month label, the question count and four
 * stat cells, with a start button and a clear button below. The three remembered state values
 * topicCount, isLoading and stats drive the card and the button's enabled state. The clear button
 * resets the stats and then reads them again so the card updates.
 */
package com.evdevo.adapp.ui.screens

import android.widget.Toast
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.R
import com.evdevo.adapp.ui.theme.accentSoft
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel
import java.util.Calendar

@Composable
fun SecrecyScreen(navController: NavController, subjectType: Int) {
    val context = LocalContext.current
    // Any subjectType other than 1, such as 4 or 0, gets the subject-four title, while the same
    // raw value still goes to the view model calls and the route.
    val title = if (subjectType == 1) "科目一考前密卷" else "科目四考前密卷"

    // Starts at 0, so the card reads "共 0 题" and the start button stays disabled until the
    // LaunchedEffect stores the real size.
    var topicCount by remember { mutableStateOf(0) }
    var isLoading by remember { mutableStateOf(true) }
    // Read once when the screen is first composed; within this composition only the clear button
    // assigns it again.
    var stats by remember { mutableStateOf(SubjectViewModel.getSecrecyStats(subjectType)) }
    // 生成周期标签（新规冲刺密卷）
    val periodLabel = remember {
        // Calendar.MONTH is zero-based, hence the +1; in March get(MONTH) returns 2 and the label
        // shows 3月. Because remember has no keys, the label is computed once and does not change
        // while the screen stays composed.
        val cal = Calendar.getInstance()
        "${cal.get(Calendar.YEAR)}年${cal.get(Calendar.MONTH) + 1}月新规冲刺密卷"
    }

    // With the Unit key this runs once when the screen enters composition; only the list's size is
    // kept, and isLoading is cleared after it is stored.
    LaunchedEffect(Unit) {
        topicCount = SubjectViewModel.selectSecrecyTopicLists(subjectType).size
        isLoading = false
    }

    // The Box layers the cropped background image under the content column, and both fill the
    // screen.
    Box(modifier = Modifier.fillMaxSize()) {
        // 背景图
        Image(
            painter = painterResource(id = R.drawable.zx_9e8385dd),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // 顶部导航：返回 + 标题
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 8.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The arrow gets a 40dp square touch target and pops the back stack.
                Text(
                    text = "‹",
                    color = textPrimary,
                    fontSize = 32.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .size(40.dp)
                        .clickable { navController.popBackStack() }
                )
                Text(
                    text = title,
                    color = textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.weight(1f)
                )
                // Mirrors the 40dp back arrow so the weighted title is centred across the screen
                // rather than in the space after the arrow.
                Spacer(modifier = Modifier.width(40.dp))
            }

            // 密卷信息卡
            Spacer(modifier = Modifier.height(20.dp))
            // Modifier order matters here: shadow comes before clip so the shadow is drawn outside
            // the clipped area, clip comes before background and border so the gradient follows
            // the 11dp corners, and padding comes last so it insets only the content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 30.dp)
                    .shadow(
                        elevation = 12.dp,
                        shape = RoundedCornerShape(11.dp),
                        ambientColor = primary.copy(alpha = 0.2f),
                        spotColor = primary.copy(alpha = 0.2f)
                    )
                    .clip(RoundedCornerShape(11.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(cardSurface, accentSoft.copy(alpha = 0.55f))
                        )
                    )
                    .border(1.dp, cardBorder, RoundedCornerShape(11.dp))
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Text(text = periodLabel, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = "共 ${topicCount} 题 · 全真模拟 · 考前冲刺",
                    color = textSecondary,
                    fontSize = 14.sp
                )

                Spacer(modifier = Modifier.height(20.dp))
                // Each of the four cells has weight 1f, so each takes a quarter of the card's
                // inner width.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    SecretStatItem(label = "已答题", value = "${stats.totalAnswered}", modifier = Modifier.weight(1f))
                    SecretStatItem(label = "正确", value = "${stats.correctCount}", modifier = Modifier.weight(1f))
                    SecretStatItem(label = "错误", value = "${stats.wrongCount}", modifier = Modifier.weight(1f))
                    // stabilityRate is printed as it is, followed by a percent sign.
                    SecretStatItem(label = "正确率", value = "${stats.stabilityRate}%", modifier = Modifier.weight(1f))
                }
            }

            // This weighted spacer takes the leftover height and pushes the two buttons to the
            // bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))

            // 开始考试按钮
            Button(
                onClick = {
                    if (topicCount == 0) {
                        Toast.makeText(context, "暂无密卷题目", Toast.LENGTH_SHORT).show()
                    } else {
                        // The route carries the raw subject type, for example "question/secrecy/1"
                        // for subject one.
                        navController.navigate("question/secrecy/$subjectType")
                    }
                },
                enabled = !isLoading && topicCount > 0,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 30.dp).height(52.dp),
                colors = ButtonDefaults.buttonColors(containerColor = error),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text("🔥 开始考试", color = Color.White, fontWeight = FontWeight.Bold)
            }

            // The clear action below reassigns stats right after the reset because the remembered
            // value is only replaced by assignment; without it the four cells would keep the old
            // numbers.
            Spacer(modifier = Modifier.height(12.dp))
            // 清除密卷记录并刷新统计
            TextButton(
                onClick = {
                    SubjectViewModel.resetSecrecyStats(subjectType)
                    stats = SubjectViewModel.getSecrecyStats(subjectType)
                    Toast.makeText(context, "已清除密卷记录", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
                Text("清除记录", color = textSecondary, fontSize = 13.sp)
            }

            Spacer(modifier = Modifier.height(30.dp))
        }
    }
}

/**
 * Draws one stat cell with the value above its label, both centred horizontally. The caller's
 * modifier, a weight in the stats row, goes on the column so each cell fills its share.
 */
@Composable
private fun SecretStatItem(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(text = value, color = textPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The 4dp top padding separates the smaller label from the 22sp value above it.
        Text(text = label, color = textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
    }
}
