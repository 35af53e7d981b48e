/*
 * Runs one practice session. It picks the questions for the practice type and shows them one at a
 * time, and each number's answer is locked once submitted. Each answer is saved as a per-position
 * state, as the bank's answer under the practice's mode and as a study record; secrecy practice
 * also updates its own stats. The chosen ids are saved with the entry, resolved against the
 * subject's order bank and published in SubjectViewModel.currentPracticeQuestions for the answer
 * sheet and the result screen. 交卷, or moving past the last question, navigates to the result with
 * the counts and the elapsed seconds.
 */
package com.evdevo.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import com.evdevo.adapp.service.AnswerStateManager
import com.evdevo.adapp.service.StudyRecordService
import com.evdevo.adapp.service.TopicService
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.divider
import com.evdevo.adapp.ui.theme.error
import com.evdevo.adapp.ui.theme.errorSoft
import com.evdevo.adapp.ui.theme.gold
import com.evdevo.adapp.ui.theme.onPrimary
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.primarySoft
import com.evdevo.adapp.ui.theme.success
import com.evdevo.adapp.ui.theme.textHint
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary
import com.evdevo.adapp.viewmodel.SubjectViewModel

/** The mode a practice's answers are saved under, named as clearPracticeAnswers names them. */
internal fun practiceModeOf(practiceType: String): PracticeMode = when (practiceType) {
    "order" -> PracticeMode.ORDER
    "high", "choice" -> PracticeMode.HIGH
    "fallibility" -> PracticeMode.FALLIBILITY
    "random", "sprint" -> PracticeMode.SPRINT
    "secrecy" -> PracticeMode.SECRECY
    "chapter", "category" -> PracticeMode.CATEGORY
    else -> PracticeMode.ORDER
}

/** The name a practice keeps its position and answered states under; each chapter or category keeps its own. */
internal fun practiceKey(practiceType: String, catValue: String): String =
    if (practiceType == "chapter" || practiceType == "category") "${practiceType}_$catValue" else practiceType

/**
 * Chapter and category practice use the order bank filtered to items whose categoryValue for
 * catType equals catValue. An unknown type yields no questions, which leads to the 暂无题目 page.
 */
private fun practiceTopics(practiceType: String, subjectType: Int, catType: String, catValue: String): List<TopicForm> =
    when (practiceType) {
        "order" -> SubjectViewModel.getOrderPracticeTopics(subjectType)
        "random" -> SubjectViewModel.selectSprintTopicLists(subjectType)
        "high", "fallibility", "sprint", "choice" -> SubjectViewModel.selectChoice500TopicLists(subjectType, practiceType)
        "secrecy" -> SubjectViewModel.selectSecrecyTopicLists(subjectType)
        "wrong" -> SubjectViewModel.getWrongPracticeTopics(subjectType)
        "favorite" -> SubjectViewModel.getCollectedTopics(subjectType)
        "chapter", "category" -> SubjectViewModel.getOrderPracticeTopics(subjectType).filter { it.categoryValue(catType) == catValue }
        else -> emptyList()
    }

/**
 * Fallback titles by practice type; chapter and category have none here and rely on catTitle, and
 * otherwise the title falls to 练习.
 */
private val practiceTitles = mapOf(
    "order" to "顺序练习", "random" to "随机练习", "high" to "高频300题", "fallibility" to "易错100题", "sprint" to "冲刺100题",
    "choice" to "精选500题", "secrecy" to "考前密卷", "wrong" to "错题练习", "favorite" to "收藏练习"
)

@Composable
fun QuestionScreen(navController: NavController, practiceType: String, subjectType: Int, catType: String, catValue: String, catTitle: String) {
    // Types that practiceModeOf does not list, such as wrong and favorite, fall to ORDER.
    val mode = practiceModeOf(practiceType)
    // For example, practiceKey("chapter", "第一章") gives "chapter_第一章", and practiceKey("order", "")
    // gives "order".
    val key = practiceKey(practiceType, catValue)
    // Both keys come from the same practice key, so the answer sheet and the result screen can
    // rebuild them from the type and catValue alone.
    val stateKey = AnswerStateManager.generatePracticeStateKey(key, subjectType)
    val progressKey = AnswerStateManager.generatePracticeProgressKey(key, subjectType)
    // remember is dropped while the answer sheet or the result covers this screen; the saved ids
    // bring back the same list on return, so a random order lasts as long as this entry.
    val ids = rememberSaveable { practiceTopics(practiceType, subjectType, catType, catValue).map { it.id }.toLongArray() }
    // Each saved id is resolved against the order bank, keeping the saved order and dropping any
    // id not found there. The list is then published for the answer sheet and for the result
    // screen's retry.
    val topics = remember {
        val byId = SubjectViewModel.getOrderPracticeTopics(subjectType).associateBy { it.id }
        ids.toList().mapNotNull { byId[it] }.also { SubjectViewModel.currentPracticeQuestions = it }
    }
    // The answer kept for each number; "" means unanswered.
    val answers = remember { topics.mapIndexed { i, t -> AnswerStateManager.getQuestionState(stateKey, i, t.id) }.toMutableStateList() }
    // The saved position is where the user left, or the number picked on the answer sheet.
    var index by remember { mutableIntStateOf(AnswerStateManager.getProgress(progressKey).coerceIn(0, maxOf(topics.size - 1, 0))) }
    // Saved with the entry, so the elapsed time counts from the first opening even after the
    // answer sheet or the result screen has covered this screen.
    val startedAt = rememberSaveable { System.currentTimeMillis() }
    // Starts at the opening time, so the first answer's duration is counted from then.
    var lastAnswerAt by rememberSaveable { mutableLongStateOf(startedAt) }

    // Each move both shows the number and saves it as the position, so leaving and returning
    // reopens the same question.
    fun go(to: Int) {
        index = to
        AnswerStateManager.saveProgress(progressKey, to)
    }

    // Counts come from the in-memory answers, and wrong is answered minus correct: 6 answered with
    // 4 right sends 6/4/2. The time is in whole seconds since startedAt.
    fun finish() {
        val answered = answers.count { it.isNotEmpty() }
        val correct = topics.indices.count { topics[it].isCorrectAnswer(answers[it]) }
        val seconds = (System.currentTimeMillis() - startedAt) / 1000
        navController.navigate("practice_result/$practiceType/$subjectType/$answered/$correct/${answered - correct}/$seconds")
    }

    // Records the answer for the current index. Writing it into the state list recomposes the page
    // into its answered look, and the per-position state and the bank answer under this practice's
    // mode are stored as well.
    fun submit(topic: TopicForm, answer: String) {
        val right = topic.isCorrectAnswer(answer)
        answers[index] = answer
        AnswerStateManager.saveQuestionState(stateKey, index, topic.id, answer)
        TopicService.topicDao.saveAnswer(topic.id, mode, answer)
        val now = System.currentTimeMillis()
        // The seconds since the previous answer, or since the opening, are truncated: 7,500 ms
        // gives 7. lastAnswerAt then moves to now for the next answer.
        StudyRecordService.addStudy(1, if (right) 1 else 0, ((now - lastAnswerAt) / 1000).toInt())
        lastAnswerAt = now
        if (practiceType == "secrecy") SubjectViewModel.updateSecrecyStats(subjectType, topic.id, answer, right)
        // A wrong-book question answered right leaves the book: its wrong answers in every mode
        // are replaced by this right one.
        if (practiceType == "wrong" && right) {
            PracticeMode.entries.filter { topic.isWrongAnswer(topic.getAnswer(it)) }
                .forEach { TopicService.topicDao.saveAnswer(topic.id, it, answer) }
        }
    }

    // catTitle wins when it is given; otherwise the type's title is used, and 练习 for a type that
    // has none.
    val title = catTitle.ifEmpty { practiceTitles[practiceType] ?: "练习" }
    // The saved position was clamped to 0..size-1 (50 with 30 questions gives 29, and an empty
    // list gives 0), so topics[index] below is reached only with a valid number.
    if (topics.isEmpty()) {
        Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
            BackHeader(navController, title)
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无题目", color = textHint, fontSize = 14.sp)
            }
        }
        return
    }

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        BackHeader(navController, title)

        // The bar only moves index one step at a time within the list, so it stays in range after
        // the clamped start.
        val topic = topics[index]
        val answer = answers[index]
        // The letters of a 多选 picked so far, kept in A-D order; each number starts with none.
        var picked by remember(index) { mutableStateOf("") }
        // Read again from the favourites for each number, and replaced by the toggle's return
        // value on a tap.
        var collected by remember(index) { mutableStateOf(SubjectViewModel.isFavorite(topic.id)) }

        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    topic.typeName,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(primarySoft)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                    color = primary,
                    fontSize = 11.sp
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The position is shown from 1: index 0 of 30 questions reads 1/30.
                Text("${index + 1}/${topics.size}", modifier = Modifier.weight(1f), color = textHint, fontSize = 12.sp)
                Text(
                    if (collected) "★ 收藏" else "☆ 收藏",
                    modifier = Modifier
                        .clickable { collected = SubjectViewModel.toggleCollectStatus(topic.id) }
                        .padding(6.dp),
                    color = if (collected) gold else textSecondary,
                    fontSize = 13.sp
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
            Text(topic.topicTitle, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp)
            Spacer(modifier = Modifier.height(16.dp))

            // Letters follow the option order, so the third option is C.
            topic.options.forEachIndexed { i, option ->
                val letter = ('A' + i).toString()
                // Once answered, the right letters turn green and a wrong pick red.
                val (background, border) = when {
                    // With a right answer of AB and an answer of BC, A and B turn green and C red,
                    // while D stays plain; B is green because the right-letter check comes before
                    // the picked one.
                    answer.isEmpty() -> if (letter in picked) primarySoft to primary else cardSurface to cardBorder
                    letter in topic.topicAnswer -> primarySoft to success
                    letter in answer -> errorSoft to error
                    else -> cardSurface to cardBorder
                }
                // Taps are disabled once the number has an answer, so an answer is never replaced
                // from here.
                Text(
                    "$letter. $option",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(background)
                        .border(1.dp, border, RoundedCornerShape(10.dp))
                        .clickable(enabled = answer.isEmpty()) {
                            // 判断 and 单选 answer on the tap; 多选 toggles the letter until 确认.
                            if (topic.topicType == 3) {
                                // With C picked, tapping A gives CA, which is sorted to AC;
                                // tapping C again removes it and leaves A.
                                picked = if (letter in picked) picked.replace(letter, "") else (picked + letter).toList().sorted().joinToString("")
                            } else {
                                submit(topic, letter)
                            }
                        }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    color = textPrimary,
                    fontSize = 15.sp
                )
            }

            // Only unanswered 多选 numbers get 确认, and it stays disabled until at least one letter
            // is picked.
            if (topic.topicType == 3 && answer.isEmpty()) {
                Button(
                    onClick = { submit(topic, picked) },
                    enabled = picked.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth().height(46.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Text("确认", color = onPrimary, fontWeight = FontWeight.Bold)
                }
            }

            // The verdict, the right answer and the explanation appear once an answer is kept,
            // including one loaded from an earlier visit.
            if (answer.isNotEmpty()) {
                val right = topic.isCorrectAnswer(answer)
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(cardSurface)
                        .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                        .padding(14.dp)
                ) {
                    Text(if (right) "回答正确" else "回答错误", color = if (right) success else error, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(6.dp))
                    Text("正确答案：${topic.topicAnswer}", color = textPrimary, fontSize = 14.sp)
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("试题解析", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(topic.topicExplain, color = textSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                }
            }
            Spacer(modifier = Modifier.height(20.dp))
        }

        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(divider))
        // navigationBarsPadding keeps the four actions above the system navigation bar.
        Row(modifier = Modifier.fillMaxWidth().background(cardSurface).navigationBarsPadding()) {
            // 上一题 is greyed out and cannot be tapped on the first number.
            QuestionAction("上一题", index > 0, Modifier.weight(1f)) { go(index - 1) }
            // Passes the current index so the sheet can outline it; the number picked there comes
            // back through the saved position.
            QuestionAction("答题卡", true, Modifier.weight(1f)) { navController.navigate("question_progress/$practiceType/$subjectType/$index") }
            // Ends the practice at any point, counting only what has been answered.
            QuestionAction("交卷", true, Modifier.weight(1f)) { finish() }
            // Past the last question the practice is finished.
            QuestionAction("下一题", true, Modifier.weight(1f)) { if (index < topics.size - 1) go(index + 1) else finish() }
        }
    }
}

/**
 * An equal-width bar action; when disabled, the click is off and the text takes the hint colour.
 */
@Composable
private fun QuestionAction(text: String, enabled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Text(
        text,
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .padding(vertical = 14.dp),
        color = if (enabled) primary else textHint,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}
