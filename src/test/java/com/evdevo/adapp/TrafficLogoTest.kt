/*
 * Checks the traffic sign screens against the asset folders on disk. There is one group per folder
 * with its PNG count, a grid with one described cell per sign, and a detail view that pages
 * through the first group with 下一个 and 上一个. The expected lists come from reading
 * src/main/assets/traffic_logo directly, so the test follows whatever images are there. A separate
 * test asks TrafficLogoRepository for a group that does not exist.
 */
package com.evdevo.adapp

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.evdevo.adapp.viewmodel.TrafficLogoRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

@RunWith(AndroidJUnit4::class)
class TrafficLogoTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    // The source folders, read apart from the code under test.
    private val root = File("src/main/assets/traffic_logo")

    private fun click(text: String) {
        // The 题库 tab's entries lie below its chapter list.
        composeRule.onNodeWithText(text).apply { runCatching { performScrollTo() } }.performClick()
        composeRule.waitForIdle()
    }

    @Test
    fun groupsListsAndDetailFollowTheAssetFolders() {
        composeRule.startApp()
        click("题库")
        click("交通标志")
        // list() returns null when root is not a folder. Sorted by name, the first folder is the
        // one whose details are walked.
        val folders = root.list()!!.sorted()
        assertEquals(3, folders.size)
        for (folder in folders) {
            // Sign names are the file names without .png, sorted so that the first and
            // second-to-last signs are fixed.
            val signs = File(root, folder).list()!!.map { it.removeSuffix(".png") }.sorted()
            // The group row carries its sign count, for example 12 个 for twelve files.
            composeRule.onNodeWithText(folder).assert(hasText("${signs.size} 个"))
            click(folder)
            // Every sign cell carries its image's description, so counting them counts the grid.
            composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)).assertCountEquals(signs.size)
            signs.forEach { composeRule.onNodeWithText(it).assertExists() }
            if (folder == folders.first()) {
                // Opens the first sign and steps through the group; the position line counts from
                // 1, as in 第 1/n 个.
                click(signs.first())
                signs.forEachIndexed { i, name ->
                    composeRule.onNodeWithContentDescription(name).assertExists()
                    composeRule.onNodeWithText("第 ${i + 1}/${signs.size} 个").assertExists()
                    // 下一个 is tapped on every sign but the last.
                    if (i < signs.lastIndex) click("下一个")
                }
                composeRule.onNodeWithText("下一个").assertIsNotEnabled()
                click("上一个")
                // One step back shows the second-to-last sign, which needs at least two signs in
                // the group.
                composeRule.onNodeWithText(signs[signs.size - 2]).assertExists()
                // Two backs: out of the detail, then, at the end of each loop, out of the group's
                // grid.
                click("‹")
            }
            click("‹")
        }
    }

    @Test
    fun anUnknownGroupHasNoSigns() {
        // An unknown group name gives an empty list and a zero count, not an error.
        val group = TrafficLogoRepository.group(ApplicationProvider.getApplicationContext(), "不存在的分类")
        assertTrue(group.logoList.isEmpty())
        assertEquals(0, group.logoCount)
    }
}
