/*
 * Checks the review books against answers and favorites written straight through
 * TopicService.topicDao and SubjectViewModel. The wrong book lists each wrongly answered question
 * once, whatever the mode. Removing a favorite empties the favorites tab and the mine count. A
 * study record added through StudyRecordService shows both on the mine screen and on the records
 * screen.
 */
package com.evdevo.adapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.service.StudyRecordService
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.viewmodel.SubjectViewModel
import java.time.LocalDate
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ReviewBooksTest {
    @get:Rule val composeRule = createEmptyComposeRule()

    @Test
    fun wrongBookListsEachWrongQuestionOnceAcrossModesAndSubjects() {
        composeRule.startApp()
        val dao = TopicService.topicDao
        // Picking one question whose answer is A and one whose answer is not A makes B and A
        // certain wrong answers.
        val one = dao.findBySubject(1).first { it.topicAnswer == "A" }
        val four = dao.findBySubject(4).first { it.topicAnswer != "A" }
        dao.saveAnswer(one.id, PracticeMode.ORDER, "B")
        // The same question is answered wrongly in two modes, yet it must be listed only once.
        dao.saveAnswer(one.id, PracticeMode.SPRINT, "B")
        dao.saveAnswer(four.id, PracticeMode.HIGH, "A")
        composeRule.onNodeWithText("我的").performClick()
        composeRule.onNodeWithText("错题本").performScrollTo().performClick()
        composeRule.onAllNodesWithText(one.topicTitle).assertCountEquals(1)
        composeRule.onAllNodesWithText(four.topicTitle).assertCountEquals(1)
        // The subject 1 question shows the wrong B that was saved for it.
        composeRule.onNodeWithText("你的答案：B").assertExists()
        composeRule.onNodeWithText("正确答案：${four.topicAnswer}").assertExists()
        // Subject 4 counts its one wrong question.
        composeRule.onNodeWithText("科目四 · 1 道").assertExists()
    }

    @Test
    fun favoritesRouteOpensOnFavouritesAndRemovingOneEmptiesTheTabAndMineCount() {
        composeRule.startApp()
        val topic = TopicService.topicDao.findBySubject(4).first()
        SubjectViewModel.addFavorite(topic.id)
        composeRule.onNodeWithText("我的").performClick()
        // The one favorite shows as 1 道 on the mine screen.
        composeRule.onNodeWithText("1 道").assertExists()
        composeRule.onNodeWithText("收藏夹").performScrollTo().performClick()
        composeRule.onNodeWithText(topic.topicTitle).assertExists()
        composeRule.onNodeWithText("移除").performClick()
        composeRule.onNodeWithText("暂无收藏").assertExists()
        composeRule.onNodeWithText("‹").performClick()
        composeRule.onNodeWithText("1 道").assertDoesNotExist()
        // After the removal, two counts on the mine screen read 0 道.
        composeRule.onAllNodesWithText("0 道").assertCountEquals(2)
    }

    @Test
    fun studyRecordsShowTodayAndAgreeWithMine() {
        composeRule.startApp()
        // Adds a record of 12 questions, 9 of them right, with 330 as the time. The screens show
        // 12 题, 9 * 100 / 12 = 75%, and 5 分钟, so 330 is read as seconds and cut down to whole
        // minutes.
        StudyRecordService.addStudy(12, 9, 330)
        composeRule.onNodeWithText("我的").performClick()
        composeRule.onNodeWithText("1").assertExists()
        composeRule.onNodeWithText("5 分钟").assertExists()
        composeRule.onNodeWithText("学习记录").performScrollTo().performClick()
        // The record is listed under today's date in ISO form.
        composeRule.onNodeWithText(LocalDate.now().toString()).assertExists()
        composeRule.onNodeWithText("12 题").assertExists()
        composeRule.onNodeWithText("正确率 75%").assertExists()
        // Two nodes read 5 分钟 and two read 1 once the records screen is open.
        composeRule.onAllNodesWithText("5 分钟").assertCountEquals(2)
        composeRule.onAllNodesWithText("1").assertCountEquals(2)
    }
}
