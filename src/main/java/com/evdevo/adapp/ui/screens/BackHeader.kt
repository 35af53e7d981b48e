/*
 * Draws the top row shared by the plain screens: a back arrow that pops the navigation stack, the
 * screen's title in the middle, and an empty block on the right, all placed below the status bar.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.textPrimary

/** The plain screens' top row, as in Choice500Screen: a back arrow and a centred bold title. */
@Composable
fun BackHeader(navController: NavController, title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 8.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 40dp square holds the "‹" glyph. Tapping it calls popBackStack, which returns to the
        // screen below this one on the back stack.
        Text(
            text = "‹",
            modifier = Modifier
                .size(40.dp)
                .clickable { navController.popBackStack() },
            color = textPrimary,
            fontSize = 32.sp,
            textAlign = TextAlign.Center
        )
        // weight(1f) gives the title all the width left between the 40dp arrow and the 40dp
        // spacer. A long title is cut to one line with an ellipsis.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Matches the back arrow's 40dp so the title stays centred on the row.
        Spacer(modifier = Modifier.width(40.dp))
    }
}
