package com.evdevo.adapp.ui.theme

// The palette of Color.kt under capitalised names; a file of its own, since both spellings in one
// file would compile to clashing getters.
val Primary = primary
val PrimarySoft = primarySoft
val OnPrimary = onPrimary
val PageBackground = pageBackground
val CardSurface = cardSurface
val CardBorder = cardBorder
val Divider = divider
val TextPrimary = textPrimary
val TextSecondary = textSecondary
val TextHint = textHint
val Gold = gold
