/*
 * Renders a scrollable list of mnemonic categories from the fixed mnemonicEntries list and opens
 * each one through a web view route. ShorthandMnemonicScreen draws a fixed header with a back
 * button, then a scrolling body with a gradient banner and one MnemonicRow per entry. Tapping a
 * row builds a route that carries an encoded asset file URL and an encoded title, and hands it to
 * the NavController. HeroChip and MnemonicRow are stateless helpers that read only their
 * arguments. The only state is the scroll position kept by rememberScrollState.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.goldSoft
import com.evdevo.adapp.ui.theme.gradientStart
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primaryDark
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.textArrow
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.warning

import java.net.URLEncoder

/**
 * List order sets each row's displayed number (position plus one) and its alternating badge
 * colour. Each entry's file is appended to the h5/mnemonics asset path when its row is tapped.
 */
private val mnemonicEntries = listOf(
    MnemonicEntry("罚款 & 判刑题", "fk.html", "金额区间与情形对照"),
    MnemonicEntry("扣分题", "kft.html", "1/3/6/9/12 分速记"),
    MnemonicEntry("速度题", "sdt.html", "城市 / 公路 / 高速限速"),
    MnemonicEntry("道路通行原则题", "dltxt.html", "让行规则与通行优先"),
    MnemonicEntry("安全常识 · 急救 · 仪表灯", "aqcs.html", "应急处理与指示灯含义"),
    MnemonicEntry("驾驶证相关题", "jszxgt.html", "申领 / 换证 / 记分周期"),
    MnemonicEntry("事故处理 & 故障问题", "ywsgcl.html", "现场处置标准流程"),
    MnemonicEntry("文明驾驶 & 灯光使用", "wmjs.html", "灯光场景一一对应"),
    MnemonicEntry("交警手势", "jjss.html", "八种手势快速辨认"),
    MnemonicEntry("信号灯 & 特殊天气", "jtxhd.html", "信号与恶劣天气要点"),
)

@Composable
fun ShorthandMnemonicScreen(navController: NavController) {
    // The header applies its background before statusBarsPadding, so its surface colour extends
    // under the status bar while its content starts below it.
    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground),
    ) {
        // 页头
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardSurface)
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping this box pops the back stack. Because clip comes before clickable, the
            // ripple follows the rounded corners.
            Box(
                modifier = Modifier.size(34.dp).clip(RoundedCornerShape(10.dp))
                    .background(primarySoft)
                    .clickable { navController.popBackStack() },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "‹",
                    color = primaryDark,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Spacer(Modifier.width(12.dp))
            // The weight gives this column the width left after the back button and the badge,
            // which keeps the badge at the right edge.
            Column(Modifier.weight(1f)) {
                Text("速记口诀", color = textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                Text("高频考点归纳 · 考前速记", color = textHint, fontSize = 11.sp)
            }
            Box(
                modifier = Modifier.clip(RoundedCornerShape(7.dp))
                    .background(primarySoft)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
            ) {
                Text("10 类", color = primaryDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Scrolling is applied before the horizontal padding, so the scrollable area spans the
        // full width and only its content is inset. The header above stays fixed while this column
        // scrolls.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
        ) {
            Spacer(Modifier.height(14.dp))
            // 品牌横幅
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(
                        Brush.linearGradient(listOf(gradientStart, primaryDark))
                    ),
            ) {
                // These circles are decorative. Offset moves them without changing how the Box
                // measures them, and the banner's clip cuts off whatever falls outside its rounded
                // bounds.
                Box(
                    modifier = Modifier.size(132.dp).offset(x = 250.dp, y = (-46).dp)
                        .clip(CircleShape).background(Color(0x1AFFFFFF)),
                )
                Box(
                    modifier = Modifier.size(76.dp).offset(x = 216.dp, y = 74.dp)
                        .clip(CircleShape).background(gold.copy(alpha = 0.18f)),
                )
                Column(Modifier.padding(20.dp)) {
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(6.dp))
                            .background(Color(0x2EFFFFFF))
                            .padding(horizontal = 9.dp, vertical = 4.dp),
                    ) {
                        Text("考前速记 · 离线", color = Color.White.copy(alpha = 0.88f), fontSize = 10.sp)
                    }
                    Spacer(Modifier.height(12.dp))
                    Text("口诀速记包", color = onPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "罚款、扣分、速度、手势全覆盖\n每天 5 分钟，考点成串记",
                        color = Color(0xCCFFFFFF),
                        fontSize = 12.sp,
                        lineHeight = 19.sp,
                    )
                    Spacer(Modifier.height(14.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        // This chip counts the list itself, so its number follows any entries
                        // added or removed.
                        HeroChip("共 ${mnemonicEntries.size} 类")
                        Spacer(Modifier.width(8.dp))
                        HeroChip("无需联网")
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier.width(4.dp).height(17.dp)
                        .clip(RoundedCornerShape(2.dp)).background(primary),
                )
                Spacer(Modifier.width(8.dp))
                Text("全部分类", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer takes the free width and pushes the hint to the row's right
                // end.
                Spacer(Modifier.weight(1f))
                Text("点击离线查看", color = textHint, fontSize = 11.sp)
            }
            Spacer(Modifier.height(12.dp))
            // Index i drives the two-digit number and badge colour in MnemonicRow. The trailing
            // lambda runs only when that row is tapped.
            mnemonicEntries.forEachIndexed { i, e ->
                MnemonicRow(i, e) {
                    // Encoding the whole asset URL turns its ':' and '/' into percent escapes, so
                    // the nested URL stays a single query value inside the route string.
                    val u = URLEncoder.encode("file:///android_asset/h5/mnemonics/${e.file}", "UTF-8")
                    // Titles need encoding too: "罚款 & 判刑题" holds a raw "&" that would otherwise
                    // end the title argument early, and the Chinese characters become UTF-8
                    // percent escapes. Uri.encode writes a space as %20, which navigation decodes
                    // back to a space, where URLEncoder's "+" would stay in the header.
                    val t = Uri.encode(e.title)
                    // The route passes url and title as query arguments, so it only resolves
                    // against a destination that declares both names.
                    navController.navigate("webview?url=$u&title=$t")
                }
                // Each row is followed by a 10 dp gap. Together with the spacer after the loop,
                // this leaves 20 dp above the footer note.
                Spacer(Modifier.height(10.dp))
            }
            Spacer(Modifier.height(10.dp))
            Text(
                "以上内容已内置本机，飞行模式下也可正常查看",
                modifier = Modifier.fillMaxWidth(),
                color = textHint,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Draws a translucent white pill for the banner's small labels.
 */
@Composable
private fun HeroChip(text: String) {
    Box(
        modifier = Modifier.clip(RoundedCornerShape(6.dp))
            .background(Color(0x27FFFFFF))
            .padding(horizontal = 9.dp, vertical = 4.dp),
    ) {
        Text(text, color = Color.White.copy(alpha = 0.88f), fontSize = 10.sp)
    }
}

/**
 * Draws one tappable card for an entry, where index is the zero-based list position.
 */
@Composable
private fun MnemonicRow(index: Int, entry: MnemonicEntry, onClick: () -> Unit) {
    // 交替的双色编号块
    val isGold = index % 2 == 1
    // Clip and border come before clickable, and padding comes after it. As a result, the ripple
    // keeps the rounded shape and the whole card, padding included, responds to taps.
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp)).background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Odd indices get the gold pair. Index 0 shows "01" in primary colours, index 1 shows "02"
        // in gold, and the pattern alternates from there.
        Box(
            modifier = Modifier.size(38.dp).clip(RoundedCornerShape(10.dp))
                .background(if (isGold) goldSoft else primarySoft),
            contentAlignment = Alignment.Center,
        ) {
            // padStart only adds zeros up to two characters. Index 8 gives "09" and index 9 gives
            // "10", while an index of 99 or more gives three or more digits with no padding.
            Text(
                (index + 1).toString().padStart(2, '0'),
                color = if (isGold) warning else primaryDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(12.dp))
        // The weight lets the text column take the remaining width, which keeps the arrow at the
        // card's right edge.
        Column(Modifier.weight(1f)) {
            Text(entry.title, color = textPrimary, fontSize = 14.5.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(entry.desc, color = textHint, fontSize = 11.sp)
        }
        // The arrow is only decoration. The tap itself is handled by the Row's clickable.
        Text("›", color = textArrow, fontSize = 20.sp)
    }
}
