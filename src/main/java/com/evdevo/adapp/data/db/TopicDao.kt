/*
 * Keeps the question bank, each question's latest answer per practice mode and the day-by-day
 * study record in one SQLite file, topics.db. TopicService creates one TopicDao and calls loadBank
 * to add the JSON bank. The finders then go through query, which attaches every saved answer to
 * each TopicForm it builds. The statistics read answer joined to topic and compare answer letters
 * as sets.
 */
package com.evdevo.adapp.data.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.evdevo.adapp.data.model.PracticeMode
import com.evdevo.adapp.data.model.TopicForm
import org.json.JSONArray
import java.time.LocalDate
import java.time.ZoneId

/** answered: answers saved over every mode; accuracy: right ones in whole percent. */
data class StudyTotals(val answered: Int = 0, val accuracy: Int = 0)

/** Distinct questions whose saved answer in some mode is wrong; today counts those given since midnight. */
data class WrongQuestionStats(val totalWrongQuestions: Int = 0, val todayWrongQuestions: Int = 0)

/**
 * Version 1 creates all three tables in onCreate, which SQLiteOpenHelper runs only when topics.db
 * does not exist yet.
 */
private class BankHelper(context: Context) : SQLiteOpenHelper(context, "topics.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE topic (id INTEGER PRIMARY KEY, subject INTEGER NOT NULL, type INTEGER NOT NULL, chapter TEXT NOT NULL, title TEXT NOT NULL, options TEXT NOT NULL, answer TEXT NOT NULL, explain TEXT NOT NULL, sets TEXT NOT NULL, is_collect INTEGER NOT NULL DEFAULT 0)")
        // The key (topic_id, mode) holds one row per question and mode, so saving again under a
        // mode replaces the earlier answer.
        db.execSQL("CREATE TABLE answer (topic_id INTEGER NOT NULL, mode TEXT NOT NULL, answer TEXT NOT NULL, answered_at INTEGER NOT NULL, PRIMARY KEY (topic_id, mode))")
        // StudyRecordService writes day as the ISO text of a LocalDate, so ordering by day also
        // orders by date.
        db.execSQL("CREATE TABLE study_record (day TEXT PRIMARY KEY, questions INTEGER NOT NULL, correct INTEGER NOT NULL, seconds INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}

class TopicDao(context: Context) {
    private val helper = BankHelper(context.applicationContext)
    /**
     * SQLiteOpenHelper opens the database on first access and hands back the same open instance
     * after that, until close.
     */
    val db: SQLiteDatabase get() = helper.writableDatabase

    fun close() = helper.close()

    /** Inserts the bank's questions that are not there yet, so answers and favourites survive a reload. */
    fun loadBank(json: String) {
        val items = JSONArray(json)
        // One transaction covers the whole array. A missing or mistyped field makes getJSONObject
        // or getString throw before setTransactionSuccessful, and endTransaction then rolls back
        // every insert of this load.
        db.beginTransaction()
        try {
            for (i in 0 until items.length()) {
                val o = items.getJSONObject(i)
                val values = ContentValues().apply {
                    put("id", o.getLong("id")); put("subject", o.getInt("subject")); put("type", o.getInt("type"))
                    put("chapter", o.getString("chapter")); put("title", o.getString("title"))
                    put("options", o.getJSONArray("options").toString()); put("answer", o.getString("answer"))
                    put("explain", o.getString("explain")); put("sets", o.optString("sets"))
                }
                // CONFLICT_IGNORE skips an id that is already stored, so its is_collect and its
                // stored text stay as they were even if the JSON changed them.
                db.insertWithOnConflict("topic", null, values, SQLiteDatabase.CONFLICT_IGNORE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun findById(id: Long): TopicForm? = query("SELECT * FROM topic WHERE id = ?", id.toString()).firstOrNull()

    /** A subject's questions in bank order; with a set name, only that set's members. */
    fun findBySubject(subjectType: Int, set: String? = null): List<TopicForm> =
        if (set == null) query("SELECT * FROM topic WHERE subject = ? ORDER BY id", subjectType.toString())
        else query("SELECT * FROM topic WHERE subject = ? AND (',' || sets || ',') LIKE ? ORDER BY id", subjectType.toString(), "%,$set,%")

    fun findCollected(): List<TopicForm> = query("SELECT * FROM topic WHERE is_collect = 1 ORDER BY subject, id")

    /**
     * Chapters come in the order of their lowest question id, so the list follows the bank rather
     * than the alphabet. Each pair is a chapter and its question count.
     */
    fun chaptersWithCount(subjectType: Int): List<Pair<String, Int>> =
        db.rawQuery("SELECT chapter, COUNT(*) FROM topic WHERE subject = ? GROUP BY chapter ORDER BY MIN(id)", arrayOf(subjectType.toString())).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toList()
        }

    /** Returns the number of rows changed: 0 when no question has that id. */
    fun updateCollectStatus(id: Long, collect: Boolean): Int =
        db.update("topic", ContentValues().apply { put("is_collect", if (collect) 1 else 0) }, "id = ?", arrayOf(id.toString()))

    fun saveAnswer(id: Long, mode: PracticeMode, answer: String) {
        val values = ContentValues().apply {
            put("topic_id", id); put("mode", mode.name); put("answer", answer); put("answered_at", System.currentTimeMillis())
        }
        db.insertWithOnConflict("answer", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun clearAnswers(subjectType: Int, mode: PracticeMode) {
        // The subquery limits the delete to this subject's questions; answers saved under the same
        // mode in other subjects stay.
        db.delete("answer", "mode = ? AND topic_id IN (SELECT id FROM topic WHERE subject = ?)", arrayOf(mode.name, subjectType.toString()))
    }

    fun getStudyTotals(): StudyTotals {
        val rows = answerRows(null)
        val right = rows.count { it.right }
        // Integer division truncates: 2 right of 3 answers gives 200 / 3 = 66. With no answers the
        // accuracy is 0 instead of a division by zero.
        return StudyTotals(rows.size, if (rows.isEmpty()) 0 else right * 100 / rows.size)
    }

    fun getWrongQuestionStats(subjectType: Int? = null): WrongQuestionStats {
        val wrong = answerRows(subjectType).filter { !it.right }
        // This is midnight of today in the device's time zone, in epoch milliseconds, compared
        // with answered_at. Counting distinct topic ids means a question that is wrong under both
        // ORDER and HIGH counts once. A wrong answer saved before midnight counts only in the
        // total.
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        return WrongQuestionStats(
            wrong.map { it.topicId }.distinct().size,
            wrong.filter { it.answeredAt >= midnight }.map { it.topicId }.distinct().size,
        )
    }

    private class AnswerRow(val topicId: Long, val right: Boolean, val answeredAt: Long)

    private fun answerRows(subjectType: Int?): List<AnswerRow> {
        val sql = "SELECT a.topic_id, a.answer, t.answer, a.answered_at FROM answer a JOIN topic t ON t.id = a.topic_id"
        /**
         * Without a subject every saved answer counts; with one, only answers whose question has
         * that subject count.
         */
        val cursor = if (subjectType == null) db.rawQuery(sql, null)
        else db.rawQuery("$sql WHERE t.subject = ?", arrayOf(subjectType.toString()))
        return cursor.use { c ->
            generateSequence {
                // Comparing letter sets makes "BA" right for "AB". An empty saved answer gives an
                // empty set, which is not right while the question's answer has letters.
                if (c.moveToNext()) AnswerRow(c.getLong(0), c.getString(1).toSet() == c.getString(2).toSet(), c.getLong(3)) else null
            }.toList()
        }
    }

    private fun query(sql: String, vararg args: String): List<TopicForm> {
        val answers = mutableMapOf<Long, MutableMap<PracticeMode, String>>()
        // Each call first reads the whole answer table into a map of topic id to mode to answer,
        // then gives each question its map. A stored mode text that is no PracticeMode name makes
        // valueOf throw.
        db.rawQuery("SELECT topic_id, mode, answer FROM answer", null).use { c ->
            while (c.moveToNext()) answers.getOrPut(c.getLong(0)) { mutableMapOf() }[PracticeMode.valueOf(c.getString(1))] = c.getString(2)
        }
        return db.rawQuery(sql, args).use { c -> generateSequence { if (c.moveToNext()) c.toTopic(answers) else null }.toList() }
    }

    private fun Cursor.toTopic(answers: Map<Long, Map<PracticeMode, String>>): TopicForm {
        // getColumnIndexOrThrow requires every SQL passed to query to select the topic columns by
        // name, which SELECT * does.
        val id = getLong(getColumnIndexOrThrow("id"))
        // loadBank stores options as JSON array text, and it is turned back into a list here.
        val options = JSONArray(getString(getColumnIndexOrThrow("options")))
        return TopicForm(
            id = id,
            subjectType = getInt(getColumnIndexOrThrow("subject")),
            topicType = getInt(getColumnIndexOrThrow("type")),
            topicChapter = getString(getColumnIndexOrThrow("chapter")),
            topicTitle = getString(getColumnIndexOrThrow("title")),
            options = List(options.length()) { options.getString(it) },
            topicAnswer = getString(getColumnIndexOrThrow("answer")),
            topicExplain = getString(getColumnIndexOrThrow("explain")),
            isCollect = getInt(getColumnIndexOrThrow("is_collect")),
            answers = answers[id].orEmpty(),
        )
    }
}
