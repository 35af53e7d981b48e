/*
 * Robolectric tests of the data layer under a real app start: each test launches MainActivity
 * through startApp, then loads the subject 1 order list. They write answers, favourites and study
 * records through the DAO, raw SQL or SubjectViewModel, then check what SubjectViewModel and
 * StudyRecordService report. The expected numbers show how rates round and how modes and subjects
 * are counted.
 */
package com.evdevo.adapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.service.StudyRecordService
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.LocalDate

@RunWith(AndroidJUnit4::class)
class DataLayerTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    /**
     * A getter rather than a stored value, so each use reads TopicService.topicDao as it is at
     * that moment.
     */
    private val dao get() = TopicService.topicDao
    private lateinit var one: List<TopicForm>

    @Before
    fun start() {
        composeRule.startApp()
        one = SubjectViewModel.getOrderPracticeTopics(1)
    }

    /**
     * Returns a letter different from the correct one: "A" becomes "B" and anything else becomes
     * "A", so a multi-answer such as "AB" also gets a wrong "A".
     */
    private fun wrongOf(t: TopicForm) = if (t.topicAnswer == "A") "B" else "A"

    @Test
    fun answersStayInTheirModeAndClearByMode() {
        dao.saveAnswer(one[0].id, PracticeMode.HIGH, one[0].topicAnswer)
        assertEquals(one[0].topicAnswer, dao.findById(one[0].id)!!.getAnswer(PracticeMode.HIGH))
        // A mode with no saved answer reads as "".
        assertEquals("", dao.findById(one[0].id)!!.getAnswer(PracticeMode.ORDER))
        assertEquals(1, SubjectViewModel.getPracticeStats(1, "high").answered)
        dao.saveAnswer(one[1].id, PracticeMode.ORDER, one[1].topicAnswer)
        // Clearing "high" must leave the ORDER answer on another topic in place.
        SubjectViewModel.clearPracticeAnswers(1, "high")
        assertEquals("", dao.findById(one[0].id)!!.getAnswer(PracticeMode.HIGH))
        assertEquals(one[1].topicAnswer, dao.findById(one[1].id)!!.getAnswer(PracticeMode.ORDER))
    }

    @Test
    fun statsWrongListsAndTotalsFollowSavedAnswers() {
        val t = one[0]
        dao.saveAnswer(t.id, PracticeMode.ORDER, wrongOf(t))
        dao.saveAnswer(t.id, PracticeMode.SPRINT, wrongOf(t))
        dao.saveAnswer(one[1].id, PracticeMode.ORDER, one[1].topicAnswer)
        // A 多选 answer in another letter order is still right.
        val multi = one.first { it.topicType == 3 }
        dao.saveAnswer(multi.id, PracticeMode.ORDER, multi.topicAnswer.reversed())
        val four = SubjectViewModel.getOrderPracticeTopics(4)[0]
        dao.saveAnswer(four.id, PracticeMode.ORDER, wrongOf(four))

        assertEquals(listOf(t.id), SubjectViewModel.getWrongPracticeTopics(1).map { it.id })
        assertEquals(setOf(t.id, four.id), SubjectViewModel.getAllWrongPracticeTopics().map { it.id }.toSet())
        assertEquals(2, SubjectViewModel.getAllWrongPracticeTopics().size)
        val stats = SubjectViewModel.getPracticeStats(1, "order")
        // Subject 1 in order mode has 3 answers: one[0] wrong, one[1] right and the reversed multi
        // answer right. That gives 2 correct and 1 wrong, and 2 of 3 shows as 66, so the rate
        // rounds down. The SPRINT answer is not counted here.
        assertEquals(listOf(one.size, 3, 2, 1, 66), listOf(stats.total, stats.answered, stats.correct, stats.wrong, stats.accuracyRate))
        // All five saved answers count, across modes and subjects. 2 right of 5 gives 40.
        assertEquals(5, dao.getStudyTotals().answered)
        assertEquals(40, dao.getStudyTotals().accuracy)
        // one[0] is wrong in two modes but counts once, so the wrong topics are one[0] and `four`.
        assertEquals(2, dao.getWrongQuestionStats().totalWrongQuestions)
        assertEquals(2, dao.getWrongQuestionStats().todayWrongQuestions)
        assertEquals(1, dao.getWrongQuestionStats(4).totalWrongQuestions)
        // An answer given before today is wrong but not new today.
        dao.db.execSQL("UPDATE answer SET answered_at = ? WHERE topic_id = ?", arrayOf<Any>(0L, four.id))
        assertEquals(1, dao.getWrongQuestionStats().todayWrongQuestions)
    }

    @Test
    fun favouritesToggleAndSecrecyStatsReset() {
        val id = one[2].id
        // The toggle returns true when it adds a favourite and false when it removes one.
        assertTrue(SubjectViewModel.toggleCollectStatus(id))
        assertEquals(listOf(id), SubjectViewModel.getCollectedTopics(1).map { it.id })
        assertTrue(SubjectViewModel.getCollectedTopics(4).isEmpty())
        assertFalse(SubjectViewModel.toggleCollectStatus(id))
        assertTrue(SubjectViewModel.getAllCollectedTopics().isEmpty())
        // An id with no topic cannot be added.
        assertFalse(SubjectViewModel.addFavorite(-1))

        SubjectViewModel.updateSecrecyStats(1, id, "A", true)
        SubjectViewModel.updateSecrecyStats(1, id, "B", false)
        SubjectViewModel.updateSecrecyStats(1, id, "A", true)
        val s = SubjectViewModel.getSecrecyStats(1)
        // 2 correct of 3 gives a stability rate of 66, rounded down like the accuracy rate.
        assertEquals(listOf(3, 2, 1, 66), listOf(s.totalAnswered, s.correctCount, s.wrongCount, s.stabilityRate))
        SubjectViewModel.resetSecrecyStats(1)
        assertEquals(0, SubjectViewModel.getSecrecyStats(1).totalAnswered)
    }

    @Test
    fun streakAndStudyDaysFollowTheRecord() {
        assertEquals(0, StudyRecordService.streak())
        val today = LocalDate.now()
        for (day in listOf(today.minusDays(1), today.minusDays(2), today.minusDays(4))) {
            dao.db.execSQL("INSERT INTO study_record (day, questions, correct, seconds) VALUES (?, 5, 4, 120)", arrayOf<Any>(day.toString()))
        }
        // Not yet studied today: the run up to yesterday still counts; the gap ends it.
        assertEquals(2, StudyRecordService.streak())
        StudyRecordService.addStudy(2, 1, 90)
        StudyRecordService.addStudy(1, 1, 30)
        // Today's study joins the run: today, yesterday and two days ago.
        assertEquals(3, StudyRecordService.streak())
        assertEquals(4, StudyRecordService.studyDays())
        // 3 × 120 + 90 + 30 = 480 seconds, which is 8 minutes.
        assertEquals(8, StudyRecordService.totalMinutes())
        // Today's two calls add up in one record of 3 questions, and that record comes first.
        assertEquals(3, StudyRecordService.records().first().questions)
    }

    @Test
    fun reloadingTheBankKeepsAnswersAndFavourites() {
        dao.saveAnswer(one[0].id, PracticeMode.ORDER, "A")
        SubjectViewModel.addFavorite(one[0].id)
        // A second launch that does not click the agree button must keep the saved answer and the
        // favourite, and must keep the same subject 1 question count.
        composeRule.startApp(agree = false)
        val t = TopicService.topicDao.findById(one[0].id)!!
        assertEquals("A", t.getAnswer(PracticeMode.ORDER))
        assertEquals(1, t.isCollect)
        assertEquals(one.size, SubjectViewModel.getOrderPracticeTopics(1).size)
    }
}
