/*
 * Renders one row of a lazy city list, showing the name of the entry at the given index as
 * full-width clickable text above a thin divider. A click passes one action to guard, which
 * decides whether and when that action runs. The action saves the name and a timestamp through
 * Prefs, shows a short toast naming the city, and then pops the back stack.
 */
package com.evdevo.adapp.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.util.Prefs

class CityPickerItemContent(
    private val items: List<Region>,
    private val context: Context,
    private val navController: NavController,
    private val guard: (() -> Unit) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must lie in 0 until items.size, or the lookup throws
            // IndexOutOfBoundsException.
            val entry = items[index]
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    entry.name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // Saving, the toast and navigation all sit inside the guard lambda, so
                            // guard alone controls whether they happen.
                            guard {
                                Prefs.putString("home_city", entry.name)
                                // Stores the wall-clock milliseconds of the switch, written after
                                // the name itself.
                                Prefs.putLong("home_city_time", System.currentTimeMillis())
                                Toast.makeText(
                                    context,
                                    "已切换到'${entry.name}'的题库",
                                    Toast.LENGTH_SHORT,
                                ).show()
                                // Popping comes last, so the picker closes only after the choice
                                // is stored and the toast is queued.
                                navController.popBackStack()
                            }
                        }
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    color = textPrimary,
                    fontSize = 16.sp
                )
                HorizontalDivider(thickness = 0.5.dp, color = textSecondary)
            }
        }
    }
}
