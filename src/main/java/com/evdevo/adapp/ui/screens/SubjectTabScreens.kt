/*
 * Builds the Compose content of two exam tabs, where every tappable element navigates through the
 * shared NavController to a "webview" route that carries a page URL and a display title as query
 * parameters. SubjectTwoTab only supplies subject-2 data from SubjectViewModel to the reusable
 * SubjectExamTab, which renders three entry buttons, a heading and a scrollable two-column grid of
 * projects whose icons come from drawableResOf. SubjectThreeTab lays out its own copy of the same
 * three buttons, followed by a banner and a scrollable single-column list drawn from the
 * file-level SubjectThreeProjectList. The only state kept here is the scroll state each list
 * remembers.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.evdevo.adapp.ui.theme.accentSoft
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.ui.theme.warning
import com.evdevo.adapp.viewmodel.SubjectTwoExamProject
import com.evdevo.adapp.viewmodel.SubjectViewModel

/**
 * Passes subject 2's project list and URLs. The three URLs are read from SubjectViewModel when
 * this composes, so each click uses the value from the latest composition rather than doing a
 * fresh lookup.
 */
@Composable
fun SubjectTwoTab(navController: NavController) {
    SubjectExamTab(
        navController = navController,
        subjectId = 2,
        projects = SubjectViewModel.subject2ExamList,
        flowUrl = SubjectViewModel.getExamFlowUrl(2),
        ruleUrl = SubjectViewModel.getExamRuleUrl(2),
        standardUrl = SubjectViewModel.getExamStandardUrl(2),
    )
}

/**
 * Does not reuse SubjectExamTab: it has its own banner and a text-only list, and its button
 * lambdas call the SubjectViewModel URL getters with 3 only at the moment of the click.
 */
@Composable
fun SubjectThreeTab(navController: NavController) {
    Column(
        modifier            = Modifier.fillMaxSize(),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each of the three button columns gets weight(1f), so the row width is split into equal
        // thirds whatever the label lengths are.
        Row(
            modifier            = Modifier.fillMaxWidth().padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 20.dp),
            horizontalArrangement   = Arrangement.Start,
            verticalAlignment   = Alignment.Top
        ) {
            // The route is built by plain interpolation: with a flow URL U, the destination string
            // becomes webview?url=U&title=考试流程.
            Column(
                modifier            = Modifier.weight(1f).clickable { navController.navigate("webview?url=${SubjectViewModel.getExamFlowUrl(3)}&title=考试流程") },
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_b58bd370),
                    contentDescription  = null,
                    modifier          = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(text = "考试流程", color = textSecondary, fontSize = 13.sp)
            }
            Column(
                modifier            = Modifier.weight(1f).clickable { navController.navigate("webview?url=${SubjectViewModel.getExamRuleUrl(3)}&title=考试规则") },
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_33a86a04),
                    contentDescription  = null,
                    modifier          = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(text = "考试规则", color = textSecondary, fontSize = 13.sp)
            }
            Column(
                modifier            = Modifier.weight(1f).clickable { navController.navigate("webview?url=${SubjectViewModel.getExamStandardUrl(3)}&title=考试标准") },
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_e07c378b),
                    contentDescription  = null,
                    modifier          = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(text = "考试标准", color = textSecondary, fontSize = 13.sp)
            }
        }
        // Modifier order matters here. Padding comes first, so the 15 dp inset stays outside the
        // card. Clip comes before clickable, so the press ripple is cut to the 12 dp rounded
        // corners. A tap opens sub3ExamDetailUrl with the fixed title 科目三.
        Box(
            modifier            = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp)
                .clip(RoundedCornerShape(12.dp))
                .clickable { navController.navigate("webview?url=${SubjectViewModel.sub3ExamDetailUrl}&title=科目三") },
            contentAlignment  = Alignment.TopStart
        ) {
            // The image fixes the banner height at 200 dp, and ContentScale.Crop fills that
            // full-width box, trimming whatever part of the source does not fit its aspect ratio.
            Image(
                painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_8d161398),
                contentDescription  = null,
                modifier          = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp)),
                contentScale  = ContentScale.Crop
            )
            // The badge is aligned to the banner's bottom-left corner. The first padding offsets
            // it 8 dp from both edges. The second padding, applied after clip and background,
            // insets the icon and text inside the 11 dp pill, so the tinted background covers them
            // plus an 8 dp by 3 dp margin.
            Row(
                modifier            = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 8.dp)
                    .clip(RoundedCornerShape(11.dp))
                    .background(accentSoft)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
                horizontalArrangement   = Arrangement.Start,
                verticalAlignment   = Alignment.CenterVertically
            ) {
                Image(
                    painter       = painterResource(id = com.evdevo.adapp.R.drawable.zx_bf86825f),
                    contentDescription = null,
                    modifier      = Modifier.size(16.dp)
                )
                Spacer(modifier = Modifier.width(5.dp))
                Text(text = "学习后通过率提升89%", color = warning, fontSize = 12.sp)
            }
        }
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier            = Modifier.fillMaxWidth().padding(horizontal = 30.dp),
            horizontalArrangement   = Arrangement.Start,
            verticalAlignment   = Alignment.Top
        ) {
            // The heading text is fixed and matches the sixteen entries in
            // SubjectThreeProjectList, so changing the list's length also means changing this
            // label.
            Text(text = "十六个考试项目", color = textPrimary, fontSize = 14.sp,)
        }
        // Only this column scrolls; the buttons, banner and heading above it stay in place while
        // the project rows move.
        Column(
            modifier            = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 10.dp),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // One card is drawn per name, in list order. Every card opens the same
            // sub3ExamDetailUrl, and only the title parameter changes with the tapped name.
            // Background and clickable come before the inner padding, so the tinted area and the
            // tap target include the 16 dp by 13 dp padding, unlike the grid cells in
            // SubjectExamTab.
            SubjectThreeProjectList.forEach { projectName ->
                Row(
                    modifier            = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(cardSurface)
                        .clickable { navController.navigate("webview?url=${SubjectViewModel.sub3ExamDetailUrl}&title=${projectName}") }
                        .padding(horizontal = 16.dp, vertical = 13.dp),
                    horizontalArrangement   = Arrangement.Start,
                    verticalAlignment   = Alignment.CenterVertically
                ) {
                    // An 8 dp square clipped with a 4 dp corner radius (half its side) renders as
                    // a filled circle in the primary color.
                    Box(
                        modifier          = Modifier.size(8.dp).clip(RoundedCornerShape(4.dp)).background(primary)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) lets the name take all the remaining width, which pushes the ›
                    // chevron to the card's right edge.
                    Text(text = projectName, color = textPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Text(text = "›", color = textHint, fontSize = 18.sp)
                }
                // This spacer follows every card, including the last one, so the list ends with 8
                // dp of space before the column's 10 dp bottom padding.
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}

// ---- 考试Tab：三个入口按钮 + 两列项目网格 ----
@Composable
fun SubjectExamTab(
    navController: NavController,
    subjectId: Int,
    projects: List<SubjectTwoExamProject>,
    flowUrl: String,
    ruleUrl: String,
    standardUrl: String,
) {
    // The three URLs are captured at composition and inserted unchanged into the routes of the
    // header buttons.
    Column(
        modifier            = Modifier.fillMaxSize(),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 三按钮行
        Row(
            modifier            = Modifier.fillMaxWidth().padding(start = 0.dp, top = 20.dp, end = 0.dp, bottom = 20.dp),
            horizontalArrangement   = Arrangement.Start,
            verticalAlignment   = Alignment.Top
        ) {
            // This header mirrors the one in SubjectThreeTab, with the same drawables and labels.
            // The URLs come from the parameters instead of being looked up per click.
            Column(
                modifier            = Modifier.weight(1f).clickable { navController.navigate("webview?url=$flowUrl&title=考试流程") },
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_b58bd370),
                    contentDescription  = null,
                    modifier          = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(text = "考试流程", color = textSecondary, fontSize = 13.sp)
            }
            Column(
                modifier            = Modifier.weight(1f).clickable { navController.navigate("webview?url=$ruleUrl&title=考试规则") },
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_33a86a04),
                    contentDescription  = null,
                    modifier          = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(text = "考试规则", color = textSecondary, fontSize = 13.sp)
            }
            Column(
                modifier            = Modifier.weight(1f).clickable { navController.navigate("webview?url=$standardUrl&title=考试标准") },
                verticalArrangement   = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter           = painterResource(id = com.evdevo.adapp.R.drawable.zx_e07c378b),
                    contentDescription  = null,
                    modifier          = Modifier.size(36.dp)
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(text = "考试标准", color = textSecondary, fontSize = 13.sp)
            }
        }
        // The 20 dp horizontal padding lines this heading up with the grid's 20 dp inset below it.
        Row(
            modifier            = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 0.dp),
            horizontalArrangement   = Arrangement.Start,
            verticalAlignment   = Alignment.Top
        ) {
            Text(text = "考场必考项目讲解", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        // 可滚动的考场必考项目列表
        Column(
            modifier            = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 20.dp),
            verticalArrangement   = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 2列两栏网格
            projects.chunked(2).forEach { row ->
                Row(
                    modifier            = Modifier.fillMaxWidth(),
                    horizontalArrangement   = Arrangement.Start,
                    verticalAlignment   = Alignment.Top
                ) {
                    // chunked(2) yields pairs in list order, plus a final single item when the
                    // count is odd: five projects give rows of 2, 2 and 1. Each cell has
                    // weight(1f), so two cells split the row evenly. The cell's padding comes
                    // before clip and clickable, so the 7 dp right gap and 15 dp bottom gap are
                    // neither rounded nor tappable. The right gap applies to both columns, so the
                    // second cell also ends 7 dp short of the row edge.
                    row.forEach { project ->
                        Column(
                            modifier            = Modifier
                                .weight(1f)
                                .padding(start = 0.dp, top = 0.dp, end = 7.dp, bottom = 15.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { navController.navigate("webview?url=${project.h5Url}&title=${project.name}") },
                            verticalArrangement   = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The icon is looked up by file name through drawableResOf, so an
                            // iconRes missing from its table shows the fallback drawable instead
                            // of failing. The 108 dp height is fixed, and Crop fills the cell
                            // width.
                            Image(
                                painter           = painterResource(id = drawableResOf(project.iconRes)),
                                contentDescription  = project.name,
                                modifier          = Modifier.fillMaxWidth().height(108.dp).clip(RoundedCornerShape(8.dp)),
                                contentScale  = ContentScale.Crop
                            )
                            Text(
                                text  = project.name,
                                color = textPrimary,
                                fontSize = 14.sp,
                                modifier  = Modifier.padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 10.dp)
                            )
                        }
                    }
                    // Without this spacer, a lone last item would take the full width through its
                    // weight. The weight(1f) spacer claims the empty second slot, so that item
                    // stays half width like the others.
                    if (row.size == 1) Spacer(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Strips a trailing .webp and then a trailing .png, so both "zx_c48fef7f.png" and
 * "zx_c48fef7f.webp" resolve to R.drawable.zx_c48fef7f. Matching is exact and case-sensitive. Any
 * other name, including one with a different extension, returns R.drawable.zx_92a9da03.
 */
private fun drawableResOf(fileName: String): Int = when (fileName.removeSuffix(".webp").removeSuffix(".png")) {
    "zx_e0027868"       -> com.evdevo.adapp.R.drawable.zx_e0027868
    "zx_c48fef7f"   -> com.evdevo.adapp.R.drawable.zx_c48fef7f
    "zx_0d0c903c" -> com.evdevo.adapp.R.drawable.zx_0d0c903c
    "zx_d7b219b3"  -> com.evdevo.adapp.R.drawable.zx_d7b219b3
    "zx_d534294a"   -> com.evdevo.adapp.R.drawable.zx_d534294a
    else                                  -> com.evdevo.adapp.R.drawable.zx_92a9da03
}

// 科目三考试项目
private val SubjectThreeProjectList = listOf(
    "上车准备", "起步",
    "直线行驶", "加减档位操作",
    "变更车道",  "靠边停车", "直行通过路口", "路口左转弯", "路口右转弯", "通过人行横道",
    "通过学校区域", "通过公共汽车站", "会车", "超车", "掉头", "夜间行驶",
)
