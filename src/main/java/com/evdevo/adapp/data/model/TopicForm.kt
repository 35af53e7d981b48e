package com.evdevo.adapp.data.model

/**
 * One question of the bank. topicType: 1 判断题, 2 单选题, 3 多选题. Answers are option letters
 * ("A", "ABD"); answers holds the user's latest answer under each practice mode.
 */
data class TopicForm(
    val id: Long,
    val subjectType: Int,
    val topicType: Int,
    val topicChapter: String,
    val topicTitle: String,
    val options: List<String>,
    val topicAnswer: String,
    val topicExplain: String,
    val isCollect: Int = 0,
    val answers: Map<PracticeMode, String> = emptyMap(),
) {
    val typeName: String get() = when (topicType) { 1 -> "判断题"; 2 -> "单选题"; else -> "多选题" }

    fun getAnswer(mode: PracticeMode): String = answers[mode].orEmpty()

    // Letter order does not matter for 多选: "BA" equals "AB". An empty answer is never right.
    fun isCorrectAnswer(answer: String): Boolean = answer.isNotEmpty() && answer.toSet() == topicAnswer.toSet()

    /** A saved answer that is wrong; an empty one means unanswered, not wrong. */
    fun isWrongAnswer(answer: String): Boolean = answer.isNotEmpty() && !isCorrectAnswer(answer)

    /** The value of the field that a category route names with catType ("chapter" or "type"). */
    fun categoryValue(catType: String): String = when (catType) {
        "chapter" -> topicChapter
        "type" -> topicType.toString()
        else -> ""
    }
}
