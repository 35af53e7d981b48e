/*
 * Walks practice runs through the UI and checks that their counts agree on every screen that shows
 * them. answer taps the options by their full label, confirms multiple-choice questions, then
 * checks the feedback and the right answer. wrongOf gives a letter that is not the answer. The
 * tests cover order practice with resume, hand-in and clearing, a secrecy paper's stats, and the
 * three choice papers.
 */
package com.evdevo.adapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// Tall enough that the hub, the papers and a question with its explanation need no scrolling.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h1300dp")
class PracticeFlowTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun tap(text: String) = composeRule.onNodeWithText(text).performClick()
    private fun see(text: String) = composeRule.onNodeWithText(text).assertExists()
    /**
     * B when the answer is A and A otherwise, so it never matches a single-letter answer.
     */
    private fun wrongOf(t: TopicForm) = if (t.topicAnswer == "A") "B" else "A"

    /** Answers through the options (and 确认 for 多选) and checks the feedback. */
    private fun answer(t: TopicForm, letters: String) {
        // Option labels read like "A. text", and it - 'A' turns the letter into an index into
        // options, so B picks options[1].
        letters.forEach { tap("$it. ${t.options[it - 'A']}") }
        // Type 3 questions are only marked after 确认.
        if (t.topicType == 3) tap("确认")
        see(if (t.isCorrectAnswer(letters)) "回答正确" else "回答错误")
        see("正确答案：${t.topicAnswer}")
    }

    @Test
    fun orderPracticeCountsEverywhereResumesAndClears() {
        composeRule.startApp()
        val topics = TopicService.getPracticeTopics(1, PracticeMode.ORDER)
        tap("科目一"); tap("顺序练习")
        answer(topics[0], topics[0].topicAnswer); tap("下一题")
        answer(topics[1], wrongOf(topics[1])); tap("下一题")
        answer(topics[2], topics[2].topicAnswer)

        // Three answered, two right and one wrong. Tapping 2 on the card returns to the second
        // question with its wrong feedback.
        tap("答题卡"); see("已答 3 · 答对 2 · 答错 1"); tap("2")
        see(topics[1].topicTitle); see("回答错误")
        // Leaving and reopening resumes at the same question.
        tap("‹"); see("3/${topics.size}"); see("66%")
        tap("顺序练习"); see(topics[1].topicTitle)

        tap("交卷"); see("66%"); see("3"); see("2"); see("1")
        tap("返回首页"); tap("我的"); see("3"); see("66%"); see("1 道")
        tap("复习"); see("今日新增 1"); see("1")

        // Clearing subject one leaves subject four's answers.
        val four = TopicService.getPracticeTopics(4, PracticeMode.ORDER)[0]
        // Saves a subject 4 answer so the test can show that clearing subject 1 leaves it alone.
        TopicService.topicDao.saveAnswer(four.id, PracticeMode.ORDER, four.topicAnswer)
        tap("今日"); tap("科目一"); tap("清空记录"); tap("确定")
        see("0/${topics.size}"); see("0%")
        assertEquals(1, SubjectViewModel.getPracticeStats(4, "order").answered)
        // After the clear, the run starts again at the first question with no feedback.
        tap("顺序练习"); see(topics[0].topicTitle)
        composeRule.onNodeWithText("回答正确").assertDoesNotExist()
    }

    @Test
    fun secrecyRunMovesItsStatsAndClearZeroesThem() {
        composeRule.startApp()
        val topics = SubjectViewModel.selectSecrecyTopicLists(1)
        tap("科目一"); tap("考前密卷"); tap("🔥 开始考试")
        answer(topics[0], topics[0].topicAnswer); tap("下一题")
        answer(topics[1], wrongOf(topics[1]))
        // Two answered and one right gives 50%.
        tap("‹"); see("2"); see("50%")
        // After the clear, the percentage reads 0% and exactly three texts read 0.
        tap("清除记录"); see("0%"); composeRule.onAllNodesWithText("0").assertCountEquals(3)
    }

    @Test
    fun eachChoicePaperOpensItsOwnListAndCountsItsAnswers() {
        composeRule.startApp()
        tap("科目一"); tap("精选500题")
        // Each paper has its own 去练题 button, taken by index in this order, and its own question
        // list from selectChoice500TopicLists.
        listOf("high" to "高频300题", "fallibility" to "易错100题", "sprint" to "冲刺100题").forEachIndexed { i, (type, title) ->
            val topics = SubjectViewModel.selectChoice500TopicLists(1, type)
            composeRule.onAllNodesWithText("去练题")[i].performClick()
            see(title); see(topics[0].topicTitle)
            answer(topics[0], topics[0].topicAnswer)
            // Back on the hub, the paper shows 1 answered out of its own list's size.
            tap("‹"); see("1/${topics.size}")
        }
    }
}
