package com.evdevo.adapp.service

/** One mock-exam rule set; the score is out of 100, so each question is worth 100 / the paper's size. */
data class ExamConfig(
    val subjectType: Int,
    val title: String,
    val questionCount: Int,
    val durationMinutes: Int,
    val passScore: Int,
)

object DefaultExamConfigs {
    val SUBJECT_ONE = ExamConfig(1, "科目一模拟考试", 100, 45, 90)
    val SUBJECT_FOUR = ExamConfig(4, "科目四模拟考试", 50, 30, 90)
}
