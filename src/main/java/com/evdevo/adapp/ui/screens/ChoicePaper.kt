package com.evdevo.adapp.ui.screens

import com.evdevo.adapp.data.model.PracticeMode

/** One paper of 精选500题; practiceType is the question route's segment, mode the answers it counts. */
data class ChoicePaper(
    val id: Int,
    val title: String,
    val totalQuestions: Int,
    val completedQuestions: Int,
    val practiceType: String,
    val mode: PracticeMode,
)
