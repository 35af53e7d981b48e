package com.evdevo.adapp.service

import android.content.Context
import com.evdevo.adapp.data.db.TopicDao
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm

object TopicService {
    lateinit var topicDao: TopicDao

    /** Opens the local bank and adds the questions of assets/topics.json that it lacks; the bank an earlier activity opened is closed. */
    fun init(context: Context) {
        if (::topicDao.isInitialized) topicDao.close()
        topicDao = TopicDao(context)
        topicDao.loadBank(context.assets.open("topics.json").bufferedReader().use { it.readText() })
    }

    /** ORDER and CATEGORY practise the whole subject; the other modes practise their own set. */
    fun getPracticeTopics(subjectType: Int, mode: PracticeMode): List<TopicForm> = when (mode) {
        PracticeMode.ORDER, PracticeMode.CATEGORY -> topicDao.findBySubject(subjectType)
        else -> topicDao.findBySubject(subjectType, mode.name.lowercase())
    }

    fun getFallibilityTopics(subjectType: Int): List<TopicForm> = getPracticeTopics(subjectType, PracticeMode.FALLIBILITY)

    /** The subject's questions whose answer saved under this mode is wrong. */
    fun getWrongTopics(subjectType: Int, mode: PracticeMode): List<TopicForm> =
        topicDao.findBySubject(subjectType).filter { it.isWrongAnswer(it.getAnswer(mode)) }

    /** A fresh random paper; a bank smaller than the config's count gives all it has. */
    fun getExamTopics(config: ExamConfig): List<TopicForm> =
        topicDao.findBySubject(config.subjectType).shuffled().take(config.questionCount)

    fun getCollectedTopics(subjectType: Int): List<TopicForm> = topicDao.findCollected().filter { it.subjectType == subjectType }

    fun getAllCollectedTopics(): List<TopicForm> = topicDao.findCollected()

    fun clearAnswers(subjectType: Int, mode: PracticeMode) = topicDao.clearAnswers(subjectType, mode)

    fun getChaptersWithCount(subjectType: Int): List<Pair<String, Int>> = topicDao.chaptersWithCount(subjectType)
}
