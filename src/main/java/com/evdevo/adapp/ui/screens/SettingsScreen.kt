/*
 * Shows a settings card with rows that open a city picker and two bundled HTML pages, plus a row
 * that asks before wiping practice progress. The local flag confirmClear decides whether the
 * confirmation dialog is shown. Dismissing the dialog, cancelling, and confirming all set the flag
 * back to false. Confirming walks subjects 1 and 4 and, for each practice kind in
 * clearablePractices, calls SubjectViewModel.clearPracticeAnswers and then
 * AnswerStateManager.clearPractice with that subject's bank size. A short toast follows, and a
 * footer shows the build's version name.
 */
package com.evdevo.adapp.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.BuildConfig
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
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
    // Plain remember rather than rememberSaveable, so a configuration change such as rotation
    // drops the flag and the dialog closes.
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
            // The empty second argument leaves this row without a trailing hint; only the two
            // legal-page rows carry one.
            MineRow("选择地区", "", primary) { navController.navigate("city_picker") }
            MineLine()
            MineRow("清空练习记录", "", primary) { confirmClear = true }
            MineLine()
            MineRow("用户协议", "本地页面", primary) {
                // Uri.encode escapes the asset URL's ':' and '/' so the whole URL stays inside the
                // url query argument of the agreement route.
                navController.navigate("agreement?url=${Uri.encode("file:///android_asset/legal/user_agreement.html")}&title=用户协议")
            }
            MineLine()
            MineRow("隐私政策", "本地页面", primary) {
                navController.navigate("agreement?url=${Uri.encode("file:///android_asset/legal/privacy.html")}&title=隐私政策")
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text("版本 v${BuildConfig.VERSION_NAME}", modifier = Modifier.fillMaxWidth(), color = textHint, fontSize = 11.sp, textAlign = TextAlign.Center)
    }

    // The dialog is composed after the Column, so it appears over the page only while confirmClear
    // is true.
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
                        // Two subjects times six kinds gives twelve calls to each clear method.
                        // For every pair, the view-model answers are cleared first and the answer
                        // states second, all synchronously inside the click handler.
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
