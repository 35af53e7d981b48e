/*
 * Shows a home page with a four-tab bottom dock; the selected tab index is held in saveable state
 * in HomeScreen, which picks the content composable from it. FlatNavBar is stateless: it
 * highlights the item matching that index and reports taps back through onSelect, and drawTabGlyph
 * draws each item's icon from the same index. Tab positions in DOCK_LABELS, the content `when` and
 * the glyph `when` must stay in the same order, since only the index links them.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.Canvas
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint

/** Labels of the home dock tabs. */
private val DOCK_LABELS = listOf("今日", "题库", "复习", "我的")

@Composable
fun HomeScreen(navController: NavController) {
    // Persist bottom-tab selection across rotation / process death.
    val selectedTab = rememberSaveable { mutableIntStateOf(0) }

    // Content and dock share one Box; the dock is declared after the content, so it draws on top
    // of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        // The 60dp bottom padding is a fixed reservation for the dock, not a measurement of it, so
        // changing the dock's sizes or spacers means revisiting this value. Both boxes apply
        // navigationBarsPadding, so the reserved space sits above the system bar inset just as the
        // dock does.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = 60.dp)
                .navigationBarsPadding()
        ) {
            // Index 3 and any out-of-range value fall through to MineScreen. showBack = false
            // keeps it from drawing a back arrow inside the tab.
            when (selectedTab.intValue) {
                0 -> TodayTabScreen(navController = navController)
                1 -> QuestionBankTab(navController = navController)
                2 -> ReviewTabScreen(navController = navController)
                else -> MineScreen(navController = navController, showBack = false)
            }
        }

        // The tap callback writes straight into the saved state, and the resulting recomposition
        // swaps the content above.
        FlatNavBar(
            selected = selectedTab.intValue,
            onSelect = { selectedTab.intValue = it },
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}

/**
 * Takes the current index rather than owning state, so the caller decides what an index means; a
 * value outside 0..3 highlights no item.
 */
@Composable
private fun FlatNavBar(selected: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(cardSurface)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top
    ) {
        // A 1dp divider separates the dock from the content above it.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(divider))
        Row(modifier = Modifier.fillMaxWidth()) {
            DOCK_LABELS.forEachIndexed { index, label ->
                val isSelected = selected == index
                // weight(1f) splits the row evenly among the four items. clickable comes before
                // padding, so the padded area also accepts taps.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clickable { onSelect(index) }
                        .padding(top = 8.dp, bottom = 7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Canvas(modifier = Modifier.size(21.dp)) {
                        drawTabGlyph(index, isSelected)
                    }
                    Spacer(modifier = Modifier.height(5.dp))
                    Text(
                        text = label,
                        color = if (isSelected) primary else textHint,
                        fontSize = 10.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    // The underline is always laid out and only made transparent when unselected,
                    // so every item keeps the same height and the row does not shift when the
                    // selection changes.
                    Box(
                        modifier = Modifier
                            .width(16.dp)
                            .height(2.dp)
                            .background(if (isSelected) primary else Color.Transparent)
                    )
                }
            }
        }
    }
}

/**
 * Every coordinate is a fraction of the canvas size, so glyphs scale with the 21dp canvas. For
 * example, at a density of 2 the canvas is 42px and the stroke width is 3.4px. An index outside
 * 0..2 falls through to the last glyph.
 */
private fun DrawScope.drawTabGlyph(index: Int, isSelected: Boolean) {
    val color = if (isSelected) primary else textHint
    val sw = 1.7.dp.toPx()
    when (index) {
        // Ring plus filled dot, both centred. With a 42px canvas the ring radius is 12.6px and the
        // dot radius is 3.36px.
        0 -> {
            drawCircle(
                color = color,
                radius = size.minDimension * 0.30f,
                center = Offset(size.width / 2, size.height / 2),
                style = Stroke(width = sw)
            )
            drawCircle(
                color = color,
                radius = size.minDimension * 0.08f,
                center = Offset(size.width / 2, size.height / 2)
            )
        }
        1 -> {
            // Three lines at 30%, 50% and 70% of the height. Only the middle one (i == 1) stops at
            // 66% of the width instead of 80%, which makes it visibly shorter.
            listOf(0.30f, 0.50f, 0.70f).forEachIndexed { i, fraction ->
                val y = size.height * fraction
                val xEnd = if (i == 1) size.width * 0.66f else size.width * 0.80f
                drawLine(
                    color = color,
                    start = Offset(size.width * 0.20f, y),
                    end = Offset(xEnd, y),
                    strokeWidth = sw,
                    cap = StrokeCap.Round
                )
            }
        }
        2 -> {
            // Compose measures arc angles in degrees clockwise from three o'clock, so this 220°
            // sweep runs from 200° round to 60°. It sits inside a square covering 18%–82% of the
            // canvas.
            drawArc(
                color = color,
                startAngle = 200f,
                sweepAngle = 220f,
                useCenter = false,
                topLeft = Offset(size.width * 0.18f, size.height * 0.18f),
                size = Size(size.width * 0.64f, size.height * 0.64f),
                style = Stroke(width = sw)
            )
            // A vertical stroke on the arc box's left edge (x = 18%) runs from 52% up to 20% of
            // the height.
            drawLine(
                color = color,
                start = Offset(size.width * 0.18f, size.height * 0.52f),
                end = Offset(size.width * 0.18f, size.height * 0.20f),
                strokeWidth = sw
            )
        }
        else -> {
            // A head circle sits high in the canvas (centre at 34% height, radius 17% of the
            // smaller side). Below it, a 140° arc from 200° to 340° sits in a box starting at 52%
            // height.
            drawCircle(
                color = color,
                radius = size.minDimension * 0.17f,
                center = Offset(size.width / 2, size.height * 0.34f),
                style = Stroke(width = sw)
            )
            drawArc(
                color = color,
                startAngle = 200f,
                sweepAngle = 140f,
                useCenter = false,
                topLeft = Offset(size.width * 0.20f, size.height * 0.52f),
                size = Size(size.width * 0.60f, size.height * 0.40f),
                style = Stroke(width = sw)
            )
        }
    }
}
