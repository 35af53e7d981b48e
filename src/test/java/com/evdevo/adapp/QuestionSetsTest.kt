/*
 * Checks the bank's question sets. The hard set and the per-type sets show counts that match
 * SubjectViewModel and start a practice with exactly those questions. A chapter whose name has a
 * space and a plus opens and counts its answers, and an empty set offers no start. practised reads
 * the list the question screen was given from SubjectViewModel.currentPracticeQuestions, so the
 * checks compare question ids in order.
 */
package com.evdevo.adapp

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class QuestionSetsTest {
    @get:Rule val composeRule = createEmptyComposeRule()

    private fun tap(text: String) = composeRule.onNodeWithText(text).performClick()

    private fun reach(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    private fun back(scenario: ActivityScenario<MainActivity>) {
        // Presses back through the activity's dispatcher and waits until the screen has settled.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        composeRule.waitForIdle()
    }

    /** The ids of the list that the question screen was opened with. */
    private fun practised(): List<Long> {
        // Waiting first lets the tap that opened the questions finish before the list is read.
        composeRule.waitForIdle()
        return SubjectViewModel.currentPracticeQuestions.map { it.id }
    }

    @Test
    fun hardAndCategorySetsShowTheBankCountsAndStartExactlyThem() {
        val scenario = composeRule.startApp()
        tap("题库"); reach("难题攻克")
        val hard = SubjectViewModel.getFallibilityTopics(1)
        composeRule.onNodeWithText("共 ${hard.size} 道易错难题").assertIsDisplayed()
        composeRule.onNodeWithText(hard[0].topicTitle).assertExists()
        tap("开始练习")
        // The practice holds the hard set's ids in the same order.
        assertEquals(hard.map { it.id }, practised())
        // Two backs: out of the questions, then out of the hard set, back to the bank.
        back(scenario); back(scenario)
        reach("专项练习")
        // Groups subject 1's order list by typeName; each kind must be listed with its size on one
        // node.
        val byKind = SubjectViewModel.getOrderPracticeTopics(1).groupBy { it.typeName }
        byKind.forEach { (kind, list) -> composeRule.onNode(hasText(kind) and hasText("${list.size} 题")).assertExists() }
        tap("多选题")
        assertEquals(byKind.getValue("多选题").map { it.id }, practised())
    }

    @Test
    fun chapterWithSpaceAndPlusOpensItsQuestionsAndCountsItsAnswers() {
        val scenario = composeRule.startApp()
        val chapter = "安全行车 + 紧急情况处置"
        // The chapter's questions are the subject 4 ones whose topicChapter equals this exact
        // name.
        val topics = SubjectViewModel.getOrderPracticeTopics(4).filter { it.topicChapter == chapter }
        tap("题库"); tap("科目四"); reach(chapter)
        composeRule.onNodeWithText("共 ${topics.size} 题 · 已做 0 题").assertIsDisplayed()
        tap("开始练习")
        composeRule.onNodeWithText("1/${topics.size}").assertExists()
        assertEquals(topics.map { it.id }, practised())
        // The first question is a 判断题, answered by a tap on its option.
        tap("A. ${topics[0].options[0]}")
        back(scenario)
        // One tap on an option counts as one done question on the chapter screen.
        composeRule.onNodeWithText("共 ${topics.size} 题 · 已做 1 题").assertIsDisplayed()
    }

    @Test
    fun anEmptySetSaysSoAndOffersNoStart() {
        composeRule.startApp()
        // No question left in any set: the hard-question set of subject 1 is empty.
        TopicService.topicDao.db.execSQL("UPDATE topic SET sets = ''")
        tap("题库"); reach("难题攻克")
        composeRule.onNodeWithText("暂无题目").assertIsDisplayed()
        composeRule.onNodeWithText("开始练习").assertDoesNotExist()
    }
}
