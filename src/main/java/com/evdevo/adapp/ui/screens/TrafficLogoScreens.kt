/*
 * Three linked screens browse traffic signs stored as asset images: a group list, a grid of one
 * group's signs, and a single-sign view. Each screen reads its data through TrafficLogoRepository,
 * which lists asset folders, and each screen remembers the result. Routes carry the group and sign
 * names as Uri-encoded path segments, so names with spaces or slashes stay whole. The detail
 * screen moves between signs by changing a local index instead of navigating. LogoImage decodes
 * one PNG per group and name pair and keeps the bitmap while that pair is unchanged.
 */
package com.evdevo.adapp.ui.screens

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.elevatedSurface
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.viewmodel.TrafficLogoRepository

@Composable
fun TrafficLogoCategoryScreen(navController: NavController) {
    val context = LocalContext.current
    // Remembered without keys, so the asset folders are listed once per visit to this screen, not
    // on each recomposition.
    val groups = remember { TrafficLogoRepository.groups(context) }
    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, "交通标志")
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            for (group in groups) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                        // Encoded because the group is one path segment of the route.
                        .clickable { navController.navigate("traffic_logo_list/${Uri.encode(group.originalGroupName)}") }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The group's first sign stands for it, so its shape and colour tell the groups apart.
                    group.logoList.firstOrNull()?.let { LogoImage(group.originalGroupName, it, Modifier.size(40.dp)) }
                    Spacer(modifier = Modifier.width(12.dp))
                    // The repository sets groupName and originalGroupName to the same folder name;
                    // the route uses originalGroupName because the asset path is built from it.
                    Text(group.groupName, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // logoCount is the number of PNG files in the group's folder.
                    Text("${group.logoCount} 个", color = textHint, fontSize = 13.sp)
                    Spacer(modifier = Modifier.width(7.dp))
                    Text("›", color = textHint, fontSize = 18.sp)
                }
            }
        }
    }
}

@Composable
fun TrafficLogoListScreen(navController: NavController, group: String) {
    val context = LocalContext.current
    // Keyed on the group, so a new route argument re-lists the folder. The list is sorted by sign
    // name.
    val logos = remember(group) { TrafficLogoRepository.group(context, group).logoList }
    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, group)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            // An unknown or empty folder lists nothing, so only this message is shown.
            if (logos.isEmpty()) {
                Text("该分类下暂无标志", modifier = Modifier.fillMaxWidth().padding(top = 40.dp), color = textHint, fontSize = 14.sp, textAlign = TextAlign.Center)
            }
            // Seven signs, for example, give rows of 3, 3 and 1; the line below pads the last row
            // with two spacers.
            logos.chunked(3).forEach { row ->
                Row(modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    row.forEach { name ->
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(10.dp))
                                .background(cardSurface)
                                .clickable { navController.navigate("traffic_logo_detail/${Uri.encode(group)}/${Uri.encode(name)}") }
                                .padding(horizontal = 6.dp, vertical = 12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            LogoImage(group, name, Modifier.size(64.dp))
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(name, color = textPrimary, fontSize = 12.sp, textAlign = TextAlign.Center)
                        }
                    }
                    // Empty slots keep the cells of a short last row a third wide.
                    repeat(3 - row.size) { Spacer(modifier = Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
fun TrafficLogoDetailScreen(navController: NavController, group: String, name: String) {
    val context = LocalContext.current
    // This is the same sorted list the grid shows, so the index here matches the tapped sign's
    // position there.
    val logos = remember(group) { TrafficLogoRepository.group(context, group).logoList }
    // Previous/next only move this index, so walking the group stacks no routes. A name that is
    // not in the group gives -1 and shows nothing below the header.
    var index by remember { mutableIntStateOf(logos.indexOf(name)) }
    // getOrNull turns an index of -1 into null rather than throwing.
    val current = logos.getOrNull(index)
    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, group)
        if (current != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(14.dp))
                    .padding(vertical = 28.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                LogoImage(group, current, Modifier.size(200.dp))
                Spacer(modifier = Modifier.height(18.dp))
                Text(current, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(6.dp))
                // The index is zero-based, so the first of 12 signs reads "第 1/12 个".
                Text("第 ${index + 1}/${logos.size} 个", color = textHint, fontSize = 12.sp)
            }
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Disabled at the first sign, so index never goes below 0.
                StepButton("上一个", index > 0, Modifier.weight(1f)) { index-- }
                // Disabled at the last sign, so index never passes lastIndex and current stays
                // non-null.
                StepButton("下一个", index < logos.lastIndex, Modifier.weight(1f)) { index++ }
            }
        }
    }
}

/**
 * A disabled button is grey and clickable(enabled = false) ignores taps, so the bound checks at
 * the call sites are the only guard on the index.
 */
@Composable
private fun StepButton(text: String, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Text(
        text,
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (enabled) primary else elevatedSurface)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 12.dp),
        color = if (enabled) onPrimary else textHint,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

@Composable
private fun LogoImage(group: String, name: String, modifier: Modifier) {
    val context = LocalContext.current
    // Decoded once per group and name pair; use() closes the asset stream even if decoding throws.
    val bitmap = remember(group, name) {
        context.assets.open(TrafficLogoRepository.imagePath(group, name)).use { BitmapFactory.decodeStream(it) }.asImageBitmap()
    }
    // The sign name doubles as the accessibility label. Fit keeps the whole sign visible at its
    // aspect ratio inside the square.
    Image(bitmap = bitmap, contentDescription = name, modifier = modifier, contentScale = ContentScale.Fit)
}
