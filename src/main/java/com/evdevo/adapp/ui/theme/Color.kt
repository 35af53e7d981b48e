/*
 * Holds the app's colour constants, read directly by the screens. Each "Soft" colour is a pale
 * background for its strong partner, such as errorSoft behind error text on the remove button.
 * scrim is the only colour that is not fully opaque.
 */
package com.evdevo.adapp.ui.theme

import androidx.compose.ui.graphics.Color

// One palette: mint brand colour on light surfaces.
val primary = Color(0xFF17A589)
val primaryDark = Color(0xFF0E7A65)
val primarySoft = Color(0xFFE2F5EF)
val gradientStart = Color(0xFF2BC4A0)
val onPrimary = Color(0xFFFFFFFF)
val accentSoft = Color(0xFFE5F0FA)
val pageBackground = Color(0xFFF5F8F7)
val cardSurface = Color(0xFFFFFFFF)
val elevatedSurface = Color(0xFFECF1EF)
val cardBorder = Color(0xFFE1E8E6)
val divider = Color(0xFFEDF1F0)
val textPrimary = Color(0xFF1E2A2D)
val textSecondary = Color(0xFF56666B)
val textHint = Color(0xFF96A3A7)
val textArrow = Color(0xFFB5C0C3)
val success = Color(0xFF2E9E63)
val error = Color(0xFFE0464B)
val errorSoft = Color(0xFFFCEBEB)
val warning = Color(0xFFE9841A)
val warningSoft = Color(0xFFFDEFDD)
val gold = Color(0xFFD9A21E)
val goldSoft = Color(0xFFFBF2D9)
val scrim = Color(0x99000000)
