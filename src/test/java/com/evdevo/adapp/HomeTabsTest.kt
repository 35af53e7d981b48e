/*
 * Checks the home screen's dock tabs and the 今日 page: each entry opens its screen, the per-subject
 * counts follow the saved answers, the picked city survives a restart, and the 题库 tab lists only
 * the chosen subject's chapters. The opens extension taps each label, looks for a text of the
 * screen it opened, then presses back through the activity's dispatcher, so each pair must start
 * and end on the same page.
 */
package com.evdevo.adapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class HomeTabsTest {
    @get:Rule val composeRule = createEmptyComposeRule()

    private fun tap(text: String) = composeRule.onNodeWithText(text).performClick()

    /** Taps an entry inside a scrolling page, scrolled into view first. */
    private fun reach(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /** Taps each label, checks the screen it opens by a text of that screen, and comes back. */
    private fun ActivityScenario<MainActivity>.opens(vararg entries: Pair<String, String>) = entries.forEach { (label, marker) ->
        reach(label)
        composeRule.onNodeWithText(marker).assertExists()
        // Back goes through the activity's dispatcher, as a system back would, not through an
        // on-screen arrow.
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // Lets the navigation settle before the next label is looked up.
        composeRule.waitForIdle()
    }

    @Test
    fun dockTabsAndTodayEntriesOpenTheirScreens() {
        val scenario = composeRule.startApp()
        tap("题库"); composeRule.onNodeWithText("章节练习").assertIsDisplayed()
        tap("复习"); composeRule.onNodeWithText("待复习错题").assertIsDisplayed()
        tap("我的"); composeRule.onNodeWithText("本机档案 · 无需登录").assertIsDisplayed()
        tap("今日")
        // Each pair is an entry label and a text that the screen it opens shows.
        scenario.opens("科目一" to "科目一练习", "科目四" to "科目四练习", "模拟考试" to "科目一模拟考试",
            "精选500题" to "科一精选500题", "考前密卷" to "科目一考前密卷", "速记口诀" to "口诀速记包",
            "科目二" to "考场必考项目讲解", "科目三" to "十六个考试项目")
        // The avatar opens the standalone "mine" route: MineScreen with its back arrow and no dock.
        reach("我")
        composeRule.onNodeWithText("本机档案 · 无需登录").assertIsDisplayed()
        composeRule.onNodeWithText("‹").assertIsDisplayed()
        composeRule.onNodeWithText("题库").assertDoesNotExist()
    }

    @Test
    fun todayCountsFollowTheAnswers() {
        composeRule.startApp()
        val one = SubjectViewModel.getOrderPracticeTopics(1)
        val four = SubjectViewModel.getOrderPracticeTopics(4)
        // The subject label and its progress line must sit on one node, so each count is tied to
        // its own subject.
        composeRule.onNode(hasText("科目一") and hasText("已做 0/${one.size} · 正确率 0%")).assertIsDisplayed()
        TopicService.topicDao.saveAnswer(one[0].id, PracticeMode.ORDER, one[0].topicAnswer)
        // Saves one right and one wrong answer straight through the DAO, without the UI; the wrong
        // letter is B for an answer of A and A otherwise.
        TopicService.topicDao.saveAnswer(one[1].id, PracticeMode.ORDER, if (one[1].topicAnswer == "A") "B" else "A")
        // Leaving 今日 and coming back must show the new counts: 2 questions done, 1 of the 2 right,
        // which is 50%.
        tap("复习"); tap("今日")
        composeRule.onNode(hasText("科目一") and hasText("已做 2/${one.size} · 正确率 50%")).assertIsDisplayed()
        composeRule.onNode(hasText("科目四") and hasText("已做 0/${four.size} · 正确率 0%")).assertIsDisplayed()
    }

    @Test
    fun pickedCityIsShownAndKeptAfterARestart() {
        val scenario = composeRule.startApp()
        tap("选择地区")
        // Types into the picker's text field; hasSetTextAction must match exactly one node.
        composeRule.onNode(hasSetTextAction()).performTextInput("成都")
        tap("成都市")
        composeRule.onNodeWithText("模拟考试").assertIsDisplayed()
        composeRule.onNodeWithText("成都市").assertIsDisplayed()
        scenario.close()
        // The notice was agreed to on the first start, so the restart does not agree again.
        val restarted = composeRule.startApp(agree = false)
        // Tapping the shown city reopens the picker, so the city was kept across the restart.
        tap("成都市")
        composeRule.onNode(hasSetTextAction()).performTextInput("火星")
        // No city row and no section letter is left.
        composeRule.onAllNodesWithText("市", substring = true).assertCountEquals(0)
        composeRule.onNodeWithText("C").assertDoesNotExist()
        restarted.close()
    }

    @Test
    fun bankTabListsTheChosenSubjectsChaptersAndOpensItsEntries() {
        val scenario = composeRule.startApp()
        tap("题库")
        val one = TopicService.getChaptersWithCount(1)
        val four = TopicService.getChaptersWithCount(4)
        // Each subject 1 chapter shows with its count on one node and no subject 4 chapter is
        // listed; after switching to 科目四 it is the other way round. The absence checks hold only
        // while the two subjects share no chapter name.
        one.forEach { (chapter, count) -> composeRule.onNode(hasText(chapter) and hasText("$count 题")).assertExists() }
        four.forEach { composeRule.onNodeWithText(it.first).assertDoesNotExist() }
        tap("科目四")
        four.forEach { (chapter, count) -> composeRule.onNode(hasText(chapter) and hasText("$count 题")).assertExists() }
        one.forEach { composeRule.onNodeWithText(it.first).assertDoesNotExist() }
        // The bank entries are opened for subject 4, the subject chosen last.
        scenario.opens("专项练习" to "判断题", "难题攻克" to "科目四难题攻克", "交通标志" to "警告标志",
            "错题本" to "暂无错题", "收藏夹" to "暂无收藏")
    }
}
