package com.evdevo.adapp.service

import android.content.ContentValues
import com.evdevo.adapp.data.db.StudyTotals
import java.time.LocalDate

/** One day of study: questions answered, how many right, and the time spent in seconds. */
data class StudyRecord(val day: String, val questions: Int, val correct: Int, val seconds: Int)

/** The study record by day, kept in the bank's database. */
object StudyRecordService {
    private val db get() = TopicService.topicDao.db

    /** Adds answered questions and time to today's row. */
    fun addStudy(questions: Int, correct: Int, seconds: Int) {
        val today = LocalDate.now().toString()
        val old = records().firstOrNull { it.day == today }
        val values = ContentValues().apply {
            put("day", today)
            put("questions", (old?.questions ?: 0) + questions)
            put("correct", (old?.correct ?: 0) + correct)
            put("seconds", (old?.seconds ?: 0) + seconds)
        }
        db.insertWithOnConflict("study_record", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Newest day first. */
    fun records(): List<StudyRecord> =
        db.rawQuery("SELECT day, questions, correct, seconds FROM study_record ORDER BY day DESC", null).use { c ->
            generateSequence { if (c.moveToNext()) StudyRecord(c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3)) else null }.toList()
        }

    /** Answers saved before any record was kept start the record as today's row. */
    fun ensureSeeded(totals: StudyTotals) {
        if (totals.answered > 0 && records().isEmpty()) addStudy(totals.answered, totals.answered * totals.accuracy / 100, 0)
    }

    /** Days in a row up to today; a streak not yet continued today still counts up to yesterday. */
    fun streak(): Int {
        val days = records().map { LocalDate.parse(it.day) }.toSet()
        var day = LocalDate.now()
        if (day !in days) day = day.minusDays(1)
        var count = 0
        while (day in days) { count++; day = day.minusDays(1) }
        return count
    }

    fun studyDays(): Int = records().size

    fun totalMinutes(): Int = records().sumOf { it.seconds } / 60
}
