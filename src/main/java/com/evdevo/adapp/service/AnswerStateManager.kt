package com.evdevo.adapp.service

import com.evdevo.adapp.util.Prefs

/**
 * Keeps a practice's position (under its progress key) and each question's chosen answer (under
 * its state key and index). A state remembers the question's id, so a list that changed order
 * does not hand one question's answer to another.
 */
object AnswerStateManager {
    fun generatePracticeStateKey(practiceType: String, subjectType: Int) = "practice_state_${practiceType}_$subjectType"

    fun generatePracticeProgressKey(practiceType: String, subjectType: Int) = "practice_progress_${practiceType}_$subjectType"

    fun saveQuestionState(stateKey: String, index: Int, topicId: Long, answer: String) =
        Prefs.putString("${stateKey}_$index", "$topicId|$answer")

    /** The answer chosen for this question at this index, or "" when none is kept. */
    fun getQuestionState(stateKey: String, index: Int, topicId: Long): String =
        Prefs.getString("${stateKey}_$index").split("|").takeIf { it.size == 2 && it[0] == topicId.toString() }?.get(1).orEmpty()

    fun clearAllQuestionStates(stateKey: String, count: Int) {
        for (i in 0 until count) Prefs.putString("${stateKey}_$i", "")
    }

    /** Forgets a practice's kept answers (of its first count numbers) and its position. */
    fun clearPractice(practiceKey: String, subjectType: Int, count: Int) {
        clearAllQuestionStates(generatePracticeStateKey(practiceKey, subjectType), count)
        saveProgress(generatePracticeProgressKey(practiceKey, subjectType), 0)
    }

    fun saveProgress(progressKey: String, index: Int) = Prefs.putString(progressKey, index.toString())

    /** The saved position, or 0 when none (a reset stores ""). */
    fun getProgress(progressKey: String): Int = Prefs.getString(progressKey).toIntOrNull() ?: 0
}
