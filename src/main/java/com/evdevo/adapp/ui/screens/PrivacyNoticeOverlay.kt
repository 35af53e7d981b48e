/*
 * Shows a consent card that must be answered before the app is used, and lets the user open the
 * user agreement or privacy policy from links inside its text. The single piece of state is the
 * nullable url. A tapped link sets it, which swaps the whole card for a document viewer. Clearing
 * it from the viewer's back action brings the card back. Agreeing or refusing only calls onAgree
 * or onExit, so the caller decides what happens next.
 */
package com.evdevo.adapp.ui.screens

import androidx.activity.compose.BackHandler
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.scrim
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary

/**
 * Both point into the app's bundled assets. The substring "user_agreement" in this path is what
 * the title check in PrivacyNoticeOverlay relies on, so renaming the file would label it as the
 * privacy policy.
 */
private const val AGREEMENT_URL = "file:///android_asset/legal/user_agreement.html"
private const val PRIVACY_URL = "file:///android_asset/legal/privacy.html"

@Composable
fun PrivacyNoticeOverlay(onAgree: () -> Unit, onExit: () -> Unit) {
    // null means the card is showing. Otherwise it holds the asset URL being viewed. It is kept
    // with remember, not rememberSaveable, so it survives recomposition but is not saved across
    // configuration changes.
    var url by remember { mutableStateOf<String?>(null) }

    // The early return skips composing the card, so the card's BackHandler is not registered while
    // a document is open. The onBack lambda resets url to null, which recomposes straight back
    // into the card.
    url?.let { u ->
        val title = if (u.contains("user_agreement")) "用户协议" else "隐私政策"
        AgreementOverlay(u, title) { url = null }
        return
    }

    // While the card is showing, the system back gesture is treated exactly like tapping the
    // refuse button.
    BackHandler { onExit() }
    Box(Modifier.fillMaxSize().background(scrim).padding(horizontal = 24.dp), contentAlignment = Alignment.Center) {
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(11.dp))
                .background(cardSurface)
                .padding(20.dp),
        ) {
            // 品牌色小标签
            Box(Modifier.width(34.dp).height(4.dp).clip(RoundedCornerShape(2.dp)).background(primary))
            Spacer(Modifier.height(16.dp))
            Text("隐私政策与用户协议", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(4.dp))
            Text("专心练驾考 · 单机版", color = textHint, fontSize = 10.sp)
            Spacer(Modifier.height(16.dp))
            // 三个隐私要点小标签
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                PrivacyTag("本地题库"); Spacer(Modifier.width(6.dp))
                PrivacyTag("无需登录"); Spacer(Modifier.width(6.dp))
                PrivacyTag("数据不外传")
            }
            Spacer(Modifier.height(16.dp))
            // Each annotation is pushed inside withStyle, and the block's closing pop(index)
            // removes it along with the style. That confines each "protocol" tag to its own
            // bracketed link text, so the two ranges never overlap.
            val annotated = buildAnnotatedString {
                append("欢迎使用专心练驾考。应用会在本机保存答题记录、错题与收藏数据，不会上传到服务器。请在使用前仔细阅读")
                withStyle(SpanStyle(color = primary, fontWeight = FontWeight.Medium)) {
                    pushStringAnnotation("protocol", AGREEMENT_URL)
                    append("《用户协议》")
                }
                append("和")
                withStyle(SpanStyle(color = primary, fontWeight = FontWeight.Medium)) {
                    pushStringAnnotation("protocol", PRIVACY_URL)
                    append("《隐私政策》")
                }
                append("的全部内容。点击「同意并继续」即表示你已阅读并同意上述条款。")
            }
            ClickableText(
                text = annotated,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(color = textSecondary, fontSize = 12.sp, lineHeight = 20.sp),
                onClick = { offset ->
                    annotated.getStringAnnotations("protocol", offset, offset).firstOrNull()?.let {
                        // it.item is the URL pushed with the annotation, so this switches the
                        // screen to that document's viewer.
                        url = it.item
                    }
                },
            )
            Spacer(Modifier.height(20.dp))
            // The primary filled button has no confirmation step; a single tap calls onAgree.
            Box(
                Modifier.fillMaxWidth().height(44.dp).clip(RoundedCornerShape(8.dp))
                    .background(primary).clickable { onAgree() },
                contentAlignment = Alignment.Center,
            ) {
                Text("同意并继续", color = onPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            // The outlined secondary button calls the same onExit as the back gesture.
            Box(
                Modifier.fillMaxWidth().height(40.dp).clip(RoundedCornerShape(8.dp))
                    .border(1.dp, cardBorder, RoundedCornerShape(8.dp))
                    .clickable { onExit() },
                contentAlignment = Alignment.Center,
            ) {
                Text("拒绝并退出", color = textSecondary, fontSize = 12.sp)
            }
        }
    }
}

@Composable
private fun PrivacyTag(text: String) {
    Row(
        Modifier.clip(RoundedCornerShape(4.dp)).background(primarySoft)
            .padding(horizontal = 7.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(4.dp).clip(RoundedCornerShape(2.dp)).background(gold))
        Spacer(Modifier.width(5.dp))
        Text(text, color = textSecondary, fontSize = 9.sp)
    }
}

/**
 * Only forwards its arguments to AgreementWebPage. The onBack passed here is what clears url in
 * PrivacyNoticeOverlay.
 */
@Composable
fun AgreementOverlay(url: String, title: String, onBack: () -> Unit) {
    AgreementWebPage(url, title, onBack)
}
