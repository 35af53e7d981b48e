/*
 * Builds two full-screen pages that differ only in their title and in which tab content they host.
 * Each page stacks a shared top bar above a box holding that tab. Both the system back gesture and
 * the bar's back glyph call popBackStack on the same NavController, so the two exits behave the
 * same. The top bar is private and takes its title and back action as parameters.
 */
package com.evdevo.adapp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.textPrimary

@Composable
fun SubjectTwoScreen(navController: NavController) {
    // Intercepting system back here sends it through the same pop as the on-screen arrow.
    BackHandler { navController.popBackStack() }
    Column(
        Modifier
            .fillMaxSize()
            .background(pageBackground),
        Arrangement.Top,
        Alignment.Start,
    ) {
        SubjectDetailTopBar("科目二") { navController.popBackStack() }
        // weight(1f) gives this box all the height left under the top bar, so the tab fills the
        // rest of the screen instead of sizing to its content.
        Box(Modifier.weight(1f), Alignment.TopStart) {
            SubjectTwoTab(navController)
        }
    }
}

@Composable
fun SubjectThreeScreen(navController: NavController) {
    // Mirrors SubjectTwoScreen; only the title and the hosted tab differ.
    BackHandler { navController.popBackStack() }
    Column(
        Modifier
            .fillMaxSize()
            .background(pageBackground),
        Arrangement.Top,
        Alignment.Start,
    ) {
        SubjectDetailTopBar("科目三") { navController.popBackStack() }
        Box(Modifier.weight(1f), Alignment.TopStart) {
            SubjectThreeTab(navController)
        }
    }
}

@Composable
private fun SubjectDetailTopBar(title: String, onBack: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(cardSurface)
            .statusBarsPadding()
            .padding(vertical = 8.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(
            "‹",
            Modifier
                .size(42.dp)
                .clickable(onClick = onBack),
            color = textPrimary,
            fontSize = 32.sp,
            textAlign = TextAlign.Center,
        )
        Text(
            title,
            Modifier.weight(1f),
            color = textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // Matching the 42dp back glyph on the right keeps the weighted title centred on the full
        // bar width rather than shifted right by the glyph.
        Spacer(Modifier.width(42.dp))
    }
}
