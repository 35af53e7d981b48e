package com.evdevo.adapp.viewmodel

data class SecrecyStats(
    val totalAnswered: Int = 0,
    val correctCount: Int = 0,
    val wrongCount: Int = 0,
    val stabilityRate: Int = 0,
)

data class PracticeStatsInfo(val total: Int, val answered: Int, val correct: Int, val wrong: Int, val accuracyRate: Int)

/** iconRes is a drawable file name, mapped to its id by the subject tab. */
data class SubjectTwoExamProject(val name: String, val iconRes: String, val h5Url: String)
