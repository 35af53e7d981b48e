package com.evdevo.adapp.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.BuildConfig
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

/** The practice kinds whose answers clearPracticeAnswers can clear; each also keeps its own states and position. */
private val clearablePractices = listOf("order", "choice", "high", "random", "sprint", "secrecy")

@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    var confirmClear by remember { mutableStateOf(false) }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, "设置")
        Spacer(modifier = Modifier.height(8.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
        ) {
            SettingsRow("选择地区", "") { navController.navigate("city_picker") }
            SettingsLine()
            SettingsRow("清空练习记录", "") { confirmClear = true }
            SettingsLine()
            SettingsRow("用户协议", "本地页面") {
                navController.navigate("agreement?url=${Uri.encode("file:///android_asset/legal/user_agreement.html")}&title=用户协议")
            }
            SettingsLine()
            SettingsRow("隐私政策", "本地页面") {
                navController.navigate("agreement?url=${Uri.encode("file:///android_asset/legal/privacy.html")}&title=隐私政策")
            }
            SettingsLine()
            // The version row opens nothing, so it has no click and no chevron.
            SettingsRow("版本", "v${BuildConfig.VERSION_NAME}", null)
        }
    }

    if (confirmClear) {
        AlertDialog(
            onDismissRequest = { confirmClear = false },
            title = { Text("确认清空？", color = textPrimary, fontSize = 17.sp) },
            text = { Text("科目一、科目四各练习的作答记录和进度将被清空，无法恢复。", color = textSecondary, fontSize = 14.sp) },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear = false
                    for (subject in listOf(1, 4)) {
                        // States are kept per question index, so the whole bank's size covers every practice list.
                        val bankSize = SubjectViewModel.getOrderPracticeTopics(subject).size
                        for (type in clearablePractices) {
                            SubjectViewModel.clearPracticeAnswers(subject, type)
                            AnswerStateManager.clearPractice(type, subject, bankSize)
                        }
                    }
                    Toast.makeText(context, "已清空", Toast.LENGTH_SHORT).show()
                }) { Text("清空", color = error) }
            },
            dismissButton = { TextButton(onClick = { confirmClear = false }) { Text("取消", color = textSecondary) } },
            containerColor = cardSurface
        )
    }
}

@Composable
private fun SettingsRow(title: String, subtitle: String, onClick: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.width(2.dp).height(15.dp).background(primary))
        Spacer(modifier = Modifier.width(10.dp))
        Text(title, modifier = Modifier.weight(1f), color = textPrimary, fontSize = 13.sp)
        if (subtitle.isNotEmpty()) Text(subtitle, color = textHint, fontSize = 10.sp)
        if (onClick != null) {
            Spacer(modifier = Modifier.width(7.dp))
            Text("›", color = textHint, fontSize = 16.sp)
        }
    }
}

@Composable
private fun SettingsLine() {
    // Starts 26dp in (row padding + bar + spacer) so the divider lines up with the row titles.
    Box(modifier = Modifier.fillMaxWidth().height(1.dp).padding(start = 26.dp).background(divider))
}
