/*
 * Checks that clearing practice records from settings needs a confirm and then wipes every kind of
 * saved progress. The test seeds an order answer, a sprint answer, a saved question state and a
 * saved progress through TopicService.topicDao and AnswerStateManager. It cancels once to see that
 * nothing changes, then clears and checks each store and the 今日 and subject screens.
 */
package com.evdevo.adapp

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()

    private fun click(text: String) {
        // Several nodes may carry the same text, so the first one is taken; the wait lets the tap
        // settle before the next step.
        composeRule.onAllNodesWithText(text).onFirst().performClick()
        composeRule.waitForIdle()
    }

    /**
     * A substring match, so a count inside a longer line is found.
     */
    private fun shown(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun clearingPracticeRecordsAfterTheConfirmZeroesThePracticeHub() {
        composeRule.startApp()
        val one = SubjectViewModel.getOrderPracticeTopics(1)
        val stateKey = AnswerStateManager.generatePracticeStateKey("order", 1)
        val progressKey = AnswerStateManager.generatePracticeProgressKey("order", 1)
        TopicService.topicDao.saveAnswer(one[0].id, PracticeMode.ORDER, one[0].topicAnswer)
        // A SPRINT answer is seeded as well, to show that the clear is not limited to order mode.
        TopicService.topicDao.saveAnswer(one[1].id, PracticeMode.SPRINT, one[1].topicAnswer)
        AnswerStateManager.saveQuestionState(stateKey, 0, one[0].id, one[0].topicAnswer)
        AnswerStateManager.saveProgress(progressKey, 1)
        click("我的")
        click("设置")
        // Cancelling keeps every answer.
        click("清空练习记录")
        click("取消")
        assertEquals(1, SubjectViewModel.getPracticeStats(1, "order").answered)
        click("清空练习记录")
        click("清空")
        // Robolectric records the toast, so its text can be read back.
        assertEquals("已清空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, SubjectViewModel.getPracticeStats(1, "order").answered)
        // The sprint answer reads back as an empty string after the clear.
        assertEquals("", TopicService.topicDao.findById(one[1].id)!!.getAnswer(PracticeMode.SPRINT))
        assertEquals("", AnswerStateManager.getQuestionState(stateKey, 0, one[0].id))
        // The saved question state and the progress are reset too: the state is empty and the
        // progress is 0.
        assertEquals(0, AnswerStateManager.getProgress(progressKey))
        click("‹")
        click("今日")
        assertEquals(true, shown("已做 0/${one.size}"))
        click("科目一")
        assertEquals(true, shown("0/${one.size}"))
    }
}
