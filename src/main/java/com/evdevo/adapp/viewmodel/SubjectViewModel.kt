/*
 * Singleton that turns subject numbers and practice-type strings into bundled H5 page URLs,
 * question lists from TopicService, favorite flags in the topic DAO, and per-subject statistics
 * kept as JSON in Prefs. Most question lookups pass a PracticeMode to TopicService. The
 * string-to-mode tables differ: "fallibility" reaches FALLIBILITY only in
 * selectChoice500TopicLists, and "random" reaches SPRINT only in clearPracticeAnswers and
 * getPracticeStats. Secrecy statistics are read, changed and written back under one per-subject
 * key, which resetSecrecyStats blanks. Wrong-question lists join every mode's results and then
 * collapse duplicate ids.
 */
package com.evdevo.adapp.viewmodel

import com.evdevo.adapp.data.db.TopicDao
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.service.DefaultExamConfigs
import com.evdevo.adapp.service.ExamConfig
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.util.Prefs
import com.google.gson.Gson
import kotlin.random.Random

object SubjectViewModel {
    /**
     * Prefix for pages under assets/h5, loaded through a file URL; every page URL in this object
     * is built from it.
     */
    private val baseUrl = "file:///android_asset/h5"

    /**
     * No method of this object reads or writes this list. Because it is a public var on a
     * singleton, its value lasts as long as the process.
     */
    var currentPracticeQuestions: List<TopicForm> = emptyList()

    /**
     * Built once, when the object is first used. Each entry pairs a name with an image file name
     * and a page under subject2.
     */
    val subject2ExamList = listOf(
        SubjectTwoExamProject("侧方位停车", "zx_c48fef7f.webp", "$baseUrl/subject2/cftc.html"),
        SubjectTwoExamProject("定点停车与坡道起步", "zx_d534294a.webp", "$baseUrl/subject2/ddtc.html"),
        SubjectTwoExamProject("倒车入库", "zx_e0027868.webp", "$baseUrl/subject2/dcrk.html"),
        SubjectTwoExamProject("曲线行驶", "zx_0d0c903c.webp", "$baseUrl/subject2/qxxs.html"),
        SubjectTwoExamProject("直角转弯", "zx_d7b219b3.webp", "$baseUrl/subject2/zjzw.html")
    )

    val sub3ExamDetailUrl = "$baseUrl/subject3/ksxj.html"
    val shorthandMnemonicUrl = "$baseUrl/mnemonics/fk.html"

    /**
     * Any subjectType other than 2, such as 1, 3 or 4, gets the subject3 page; the next two
     * methods follow the same rule.
     */
    fun getExamFlowUrl(subjectType: Int): String {
        return if (subjectType == 2) "$baseUrl/subject2/kslc.html" else "$baseUrl/subject3/kslc.html"
    }

    fun getExamRuleUrl(subjectType: Int): String {
        return if (subjectType == 2) "$baseUrl/subject2/km2ksgz.html" else "$baseUrl/subject3/ksgz.html"
    }

    fun getExamStandardUrl(subjectType: Int): String {
        return if (subjectType == 2) "$baseUrl/subject2/ksbz.html" else "$baseUrl/subject3/ksbz.html"
    }

    /**
     * Unlike the methods above, only 2 and 3 map to pages; any other value returns an empty
     * string, so callers must check before loading it.
     */
    fun getExamDetailUrl(subjectType: Int): String {
        return when (subjectType) {
            2 -> "$baseUrl/subject2/ksxj.html"
            3 -> sub3ExamDetailUrl
            else -> ""
        }
    }

    fun getOrderPracticeTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getPracticeTopics(subjectType, PracticeMode.ORDER)
    }

    /**
     * Takes the ORDER list, not SPRINT, and shuffles it with the default Random, so each call
     * gives a new order.
     */
    fun selectSprintTopicLists(subjectType: Int): List<TopicForm> {
        return TopicService.getPracticeTopics(subjectType, PracticeMode.ORDER).shuffled(Random)
    }

    fun selectChoice500TopicLists(subjectType: Int, practiceType: String): List<TopicForm> {
        // "choice" and "high" both map to HIGH. Any unlisted string, including "order" and
        // "secrecy", falls back to ORDER.
        val mode = when (practiceType) {
            "sprint" -> PracticeMode.SPRINT
            "high" -> PracticeMode.HIGH
            "fallibility" -> PracticeMode.FALLIBILITY
            "choice" -> PracticeMode.HIGH
            else -> PracticeMode.ORDER
        }
        return TopicService.getPracticeTopics(subjectType, mode)
    }

    fun selectHighTopicLists(subjectType: Int): List<TopicForm> {
        return TopicService.getPracticeTopics(subjectType, PracticeMode.HIGH)
    }

    fun selectSecrecyTopicLists(subjectType: Int): List<TopicForm> {
        val topics = TopicService.getPracticeTopics(subjectType, PracticeMode.SECRECY)
        // 如果密训题库为空，则使用易错题作为备用
        return if (topics.isNotEmpty()) {
            topics
        } else {
            TopicService.getFallibilityTopics(subjectType)
        }
    }

    fun getWrongPracticeTopics(subjectType: Int): List<TopicForm> {
        // Each mode's list is appended in turn, and then associateBy collapses the ids. If id 7 is
        // wrong in ORDER and in SECRECY, it stays at ORDER's position but holds the SECRECY copy.
        val allWrong = mutableListOf<TopicForm>()
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.ORDER))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.HIGH))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.FALLIBILITY))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.SPRINT))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.SECRECY))
        allWrong.addAll(TopicService.getWrongTopics(subjectType, PracticeMode.CATEGORY))
        
        // 按 id 去重：保留首次出现的位置，取最后出现的题目
        return allWrong.associateBy { it.id }.values.toList()
    }

    fun getAllWrongPracticeTopics(): List<TopicForm> {
        val allWrong = mutableListOf<TopicForm>()
        // Only subjects 1 and 4 are gathered. The final dedup is across both subjects too, so an
        // id found in both appears once.
        val subjectTypes = listOf(1, 4)
        subjectTypes.forEach { type ->
            allWrong.addAll(TopicService.getWrongTopics(type, PracticeMode.ORDER))
            allWrong.addAll(TopicService.getWrongTopics(type, PracticeMode.HIGH))
            allWrong.addAll(TopicService.getWrongTopics(type, PracticeMode.FALLIBILITY))
            allWrong.addAll(TopicService.getWrongTopics(type, PracticeMode.SPRINT))
            allWrong.addAll(TopicService.getWrongTopics(type, PracticeMode.SECRECY))
            allWrong.addAll(TopicService.getWrongTopics(type, PracticeMode.CATEGORY))
        }
        
        return allWrong.associateBy { it.id }.values.toList()
    }

    fun getWrongTopics(subjectType: Int, mode: PracticeMode): List<TopicForm> {
        return TopicService.getWrongTopics(subjectType, mode)
    }

    fun getFallibilityTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getFallibilityTopics(subjectType)
    }

    fun getExamConfig(subjectType: Int): ExamConfig {
        // Any value other than 4, including 1 or 2, gets the subject-one configuration.
        return if (subjectType == 4) DefaultExamConfigs.SUBJECT_FOUR else DefaultExamConfigs.SUBJECT_ONE
    }

    fun getExamTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getExamTopics(getExamConfig(subjectType))
    }

    fun isFavorite(questionId: Long): Boolean {
        val question = TopicService.topicDao.findById(questionId)
        // An unknown id gives null, and null == 1 is false, so a missing question reads as not a
        // favorite.
        return question?.isCollect == 1
    }

    fun addFavorite(questionId: Long): Boolean {
        // True only when the DAO reports at least one changed row, so an unknown id returns false.
        return TopicService.topicDao.updateCollectStatus(questionId, true) > 0
    }

    fun removeFavorite(questionId: Long): Boolean {
        return TopicService.topicDao.updateCollectStatus(questionId, false) > 0
    }

    fun toggleCollectStatus(questionId: Long): Boolean {
        val topicDao: TopicDao = TopicService.topicDao
        // A missing question returns false, which callers cannot tell apart from a question that
        // is now uncollected.
        val question = topicDao.findById(questionId) ?: return false
        // isCollect 0 becomes collected, and any other value becomes uncollected. The result
        // returned is this new state, not whether the update changed a row.
        val newCollectStatus = question.isCollect == 0
        topicDao.updateCollectStatus(questionId, newCollectStatus)
        return newCollectStatus
    }

    fun getCollectedTopics(subjectType: Int): List<TopicForm> {
        return TopicService.getCollectedTopics(subjectType)
    }

    fun getAllCollectedTopics(): List<TopicForm> {
        return TopicService.getAllCollectedTopics()
    }

    // 密训题库稳定性相关方法
    fun updateSecrecyStats(subjectType: Int, questionId: Long, answer: String, isCorrect: Boolean) {
        // The new rate is computed from the incremented counts with integer division. For example,
        // 3 answered and 2 correct, then a correct answer, gives 4 and 3, and 300/4 = 75; 2 of 3
        // gives 66.
        val stats = getSecrecyStats(subjectType)
        val updatedStats = SecrecyStats(
            totalAnswered = stats.totalAnswered + 1,
            correctCount = if (isCorrect) stats.correctCount + 1 else stats.correctCount,
            wrongCount = if (!isCorrect) stats.wrongCount + 1 else stats.wrongCount,
            stabilityRate = if (stats.totalAnswered + 1 > 0) 
                ((stats.correctCount + if (isCorrect) 1 else 0) * 100 / (stats.totalAnswered + 1)) else 0
        )

        // This is the same key that getSecrecyStats reads and resetSecrecyStats blanks.
        val key = "secrecy_stats_$subjectType"
        val json = Gson().toJson(updatedStats)
        Prefs.putString(key, json)
    }

    fun getSecrecyStats(subjectType: Int): SecrecyStats {
        val key = "secrecy_stats_$subjectType"
        val json = Prefs.getString(key)
        // An empty stored string, which resetSecrecyStats writes, gives zeroed default stats.
        return if (json.isNotEmpty()) {
            try {
                // Gson returns null for the JSON literal null, and malformed JSON throws; both
                // fall back to defaults instead of failing.
                Gson().fromJson(json, SecrecyStats::class.java) ?: SecrecyStats()
            } catch (e: Throwable) {
                SecrecyStats()
            }
        } else {
            SecrecyStats()
        }
    }

    fun resetSecrecyStats(subjectType: Int) {
        val key = "secrecy_stats_$subjectType"
        // The key is overwritten with an empty string rather than removed, which getSecrecyStats
        // treats as no data.
        Prefs.putString(key, "")
        
        // 清除密训题库的答题状态
        val practiceType = "secrecy"
        // Both keys come from AnswerStateManager using the literal "secrecy", so they match any
        // state stored under that practice type for this subject.
        val stateKey = AnswerStateManager.generatePracticeStateKey(practiceType, subjectType)
        val progressKey = AnswerStateManager.generatePracticeProgressKey(practiceType, subjectType)
        
        // 清除所有题目的答题状态
        AnswerStateManager.clearAllQuestionStates(stateKey, 300)
        
        // 清除进度信息
        Prefs.putString(progressKey, "")
    }

    fun clearPracticeAnswers(subjectType: Int, practiceType: String) {
        // "choice"/"high" share HIGH and "random"/"sprint" share SPRINT; unknown types clear ORDER
        // answers. Only this subject's answers are cleared.
        val mode = when (practiceType) {
            "order" -> PracticeMode.ORDER
            "choice" -> PracticeMode.HIGH
            "random" -> PracticeMode.SPRINT
            "high" -> PracticeMode.HIGH
            "sprint" -> PracticeMode.SPRINT
            "secrecy" -> PracticeMode.SECRECY
            else -> PracticeMode.ORDER
        }

        // Here "fallibility" falls to ORDER, whereas in selectChoice500TopicLists it maps to
        // FALLIBILITY.
        TopicService.clearAnswers(subjectType, mode)
    }

    // 练习统计相关方法
    fun getPracticeStats(subjectType: Int, practiceType: String): PracticeStatsInfo {
        // The same mapping as clearPracticeAnswers; unlisted types are counted against ORDER.
        val mode = when (practiceType) {
            "order" -> PracticeMode.ORDER
            "choice" -> PracticeMode.HIGH
            "random" -> PracticeMode.SPRINT
            "high" -> PracticeMode.HIGH
            "sprint" -> PracticeMode.SPRINT
            "secrecy" -> PracticeMode.SECRECY
            else -> PracticeMode.ORDER
        }

        // The total is the size of this mode's list, so topics outside the mode are never counted.
        val topics = TopicService.getPracticeTopics(subjectType, mode)
        val total = topics.size
        var answered = 0
        var correct = 0
        var wrong = 0

        topics.forEach { topic ->
            val userAnswer = topic.getAnswer(mode)
            // An empty answer means the question was not answered. Every answered topic counts as
            // either correct or wrong, so answered always equals correct + wrong.
            if (userAnswer.isNotEmpty()) {
                answered++
                if (topic.isCorrectAnswer(userAnswer)) {
                    correct++
                } else {
                    wrong++
                }
            }
        }

        // The rate truncates: 7 correct of 9 answered gives 700/9 = 77. With no answers it returns
        // 0 instead of dividing by zero.
        val accuracyRate = if (answered > 0) (correct * 100 / answered) else 0

        return PracticeStatsInfo(total, answered, correct, wrong, accuracyRate)
    }
}
