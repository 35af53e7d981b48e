package com.evdevo.adapp.data.model

/** The practice kinds whose answers are kept apart; the bank's "sets" field names the non-ORDER ones in lower case. */
enum class PracticeMode { ORDER, HIGH, FALLIBILITY, SPRINT, SECRECY, CATEGORY }
