/*
 * Drives mock exams end to end through the Compose UI, and reads the questions from
 * TopicService.topicDao to know which one is on screen and what its answer is. answerShown matches
 * the visible texts against a subject's questions and taps either the answer letters or one wrong
 * letter. answer repeats that and taps 下一题 after each question. The tests cover a full-score
 * subject 1 paper and the back stack after it, a paper with wrong and unanswered questions that
 * needs a confirm and fills the wrong book, and a subject 4 paper that hands itself in when its
 * clock runs out.
 */
package com.evdevo.adapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.service.TopicService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ExamTest {
    @get:Rule val composeRule = createEmptyComposeRule()

    /** Answers the question on screen, rightly or with one letter that is not its answer; returns it. */
    private fun answerShown(subjectType: Int, right: Boolean): TopicForm {
        // Collects every text on screen, so the question shown can be found by its title whichever
        // node holds it.
        val shown = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }.toSet()
        // Takes the first question of the subject whose title is among the shown texts; two
        // questions with the same title could not be told apart here.
        val topic = TopicService.topicDao.findBySubject(subjectType).first { it.topicTitle in shown }
        // A right answer taps each letter of topicAnswer. A wrong one taps B when the answer is A
        // and A otherwise, so a multiple answer such as AB also gets A.
        val letters = if (right) topic.topicAnswer.map { it.toString() } else listOf(listOf("A", "B").first { it != topic.topicAnswer })
        letters.forEach { composeRule.onNodeWithText(it).performScrollTo().performClick() }
        return topic
    }

    /** Answers the first questions of the paper (wrong ones first) and moves on after each. */
    private fun answer(subjectType: Int, count: Int, wrong: Int) = List(count) { i ->
        answerShown(subjectType, right = i >= wrong).also { composeRule.onNodeWithText("下一题").performClick() }
    }

    @Test
    fun subjectOnePaperAllRightScoresFullAndLeavesTheExamOffTheBackStack() {
        composeRule.startApp()
        composeRule.onNodeWithText("模拟考试").performClick()
        // The paper holds at most 100 questions, and fewer when the subject has fewer.
        val size = minOf(TopicService.topicDao.findBySubject(1).size, 100)
        answer(1, size, 0)
        composeRule.onNodeWithText("交卷").performClick()
        composeRule.onNodeWithText("100").assertExists()
        composeRule.onNodeWithText("合格").assertExists()
        composeRule.onNodeWithText("‹").performClick()
        composeRule.onNodeWithText("模拟考试").assertExists()
        composeRule.onNodeWithText("交卷").assertDoesNotExist()
    }

    @Test
    fun wrongAndUnansweredQuestionsFailAfterAConfirmAndOnlyAnsweredOnesReachTheWrongBook() {
        composeRule.startApp()
        composeRule.onNodeWithText("模拟考试").performClick()
        val size = minOf(TopicService.topicDao.findBySubject(1).size, 100)
        // Answers all but the last two questions, the first two wrongly; take(2) keeps those two
        // wrong ones for the wrong-book check.
        val wrong = answer(1, size - 2, 2).take(2)
        composeRule.onNodeWithText("交卷").performClick()
        composeRule.onNodeWithText("还有 2 题未作答，确定交卷吗？").assertExists()
        composeRule.onNodeWithText("确定交卷").performClick()
        // Four questions miss, two wrong and two unanswered. With 100 questions the score is 96 *
        // 100 / 100 = 96; the integer division rounds down.
        composeRule.onNodeWithText("${(size - 4) * 100 / size}").assertExists()
        composeRule.onNodeWithText("不合格").assertExists()
        composeRule.onNodeWithText("4").assertExists()
        composeRule.onNodeWithText("查看错题").performScrollTo().performClick()
        composeRule.onNodeWithText("科目一 · 2 道").assertExists()
        wrong.forEach { composeRule.onNodeWithText(it.topicTitle).assertExists() }
    }

    @Test
    fun subjectFourPaperUsesItsOwnRulesAndHandsInWhenTimeRunsOut() {
        composeRule.startApp()
        composeRule.onNodeWithText("科目四").performClick()
        composeRule.onNodeWithText("模拟考试").performClick()
        val size = minOf(TopicService.topicDao.findBySubject(4).size, 50)
        composeRule.onNodeWithText("30:00").assertExists()
        composeRule.onNodeWithText("1/$size").assertExists()
        answerShown(4, right = true)
        // Advances the test clock by the full 30 minutes, so the timer ends the paper without 交卷
        // being tapped.
        composeRule.mainClock.advanceTimeBy(30 * 60 * 1000L)
        composeRule.waitForIdle()
        // One right answer out of size: with 50 questions the score is 100 / 50 = 2.
        composeRule.onNodeWithText("${100 / size}").assertExists()
        composeRule.onNodeWithText("不合格").assertExists()
        composeRule.onNodeWithText("30 分钟").assertExists()
    }
}
