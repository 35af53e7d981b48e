/*
 * Builds the app's one navigation graph on Accompanist's animated nav host and maps each route
 * pattern to a screen composable. Every screen gets the same NavController made here. A screen
 * navigates by building a route string that must match one of these patterns, both its path
 * segments and its optional query arguments. Each destination reads its typed Int or String
 * arguments back from the back-stack entry's bundle and falls back to a default when the bundle is
 * null. The slide transitions apply to every route except splash, which uses fades instead.
 */
package com.evdevo.adapp.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.runtime.Composable
import com.evdevo.adapp.ui.screens.AgreementScreen
import com.evdevo.adapp.ui.screens.CategoryPracticeScreen
import com.evdevo.adapp.ui.screens.ChapterQuestionsScreen
import com.evdevo.adapp.ui.screens.Choice500Screen
import com.evdevo.adapp.ui.screens.CityPickerScreen
import com.evdevo.adapp.ui.screens.ExamResultScreen
import com.evdevo.adapp.ui.screens.HardQuestionScreen
import com.evdevo.adapp.ui.screens.HomeScreen
import com.evdevo.adapp.ui.screens.MineScreen
import com.evdevo.adapp.ui.screens.PracticeResultScreen
import com.evdevo.adapp.ui.screens.PracticeScreen
import com.evdevo.adapp.ui.screens.QuestionProgressScreen
import com.evdevo.adapp.ui.screens.QuestionScreen
import com.evdevo.adapp.ui.screens.SecrecyScreen
import com.evdevo.adapp.ui.screens.SettingsScreen
import com.evdevo.adapp.ui.screens.ShorthandMnemonicScreen
import com.evdevo.adapp.ui.screens.SimulationExamScreen
import com.evdevo.adapp.ui.screens.SplashScreen
import com.evdevo.adapp.ui.screens.StudyRecordsScreen
import com.evdevo.adapp.ui.screens.SubjectThreeScreen
import com.evdevo.adapp.ui.screens.SubjectTwoScreen
import com.evdevo.adapp.ui.screens.TrafficLogoCategoryScreen
import com.evdevo.adapp.ui.screens.TrafficLogoDetailScreen
import com.evdevo.adapp.ui.screens.TrafficLogoListScreen
import com.evdevo.adapp.ui.screens.WebViewScreen
import com.evdevo.adapp.ui.screens.WrongQuestionsScreen
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import java.net.URLDecoder
import androidx.navigation.NavType
import androidx.navigation.navArgument

/**
 * A caller may pass another startDestination, but it must match one of the route patterns declared
 * below or the host has nowhere to start.
 */
@Composable
fun AppNav(startDestination: String = "splash") {
    // The remembered controller lives across recompositions, and this one instance is handed to
    // every screen, so all navigation shares a single back stack.
    val navController = rememberAnimatedNavController()
    // Offsets are in pixels of the screen width, and all four animations last 280 ms. For a 1080
    // px wide screen, a pushed screen starts at x = 1080 and slides to 0, while the covered screen
    // moves only to -270, a quarter width. A pop reverses this: the revealed screen returns from
    // -270 and the popped screen leaves toward +1080.
    AnimatedNavHost(
        navController = navController, startDestination = startDestination,
        enterTransition = { slideInHorizontally(tween(280)) { it } },
        exitTransition = { slideOutHorizontally(tween(280)) { -it / 4 } },
        popEnterTransition = { slideInHorizontally(tween(280)) { -it / 4 } },
        popExitTransition = { slideOutHorizontally(tween(280)) { it } }
    ) {
        // Splash overrides all four host transitions with 400 ms fades, so leaving it to the next
        // screen fades rather than slides.
        composable("splash", enterTransition = { fadeIn(tween(400)) }, exitTransition = { fadeOut(tween(400)) },
            popEnterTransition = { fadeIn(tween(400)) }, popExitTransition = { fadeOut(tween(400)) }) { SplashScreen(navController) }
        composable("home") { HomeScreen(navController) }
        composable("mine") { MineScreen(navController) }
        // subjectType is a required Int path segment, so a route like "practice/abc" does not
        // match this destination. The fallback 1 is used only when the arguments bundle is null.
        composable("practice/{subjectType}", arguments = listOf(navArgument("subjectType") { type = NavType.IntType })) { PracticeScreen(navController, it.arguments?.getInt("subjectType") ?: 1) }
        // practiceType and subjectType are required path segments. The three cat* query arguments
        // default to "", so "question/order/1" alone matches and the screen receives empty strings
        // for them.
        composable("question/{practiceType}/{subjectType}?catType={catType}&catValue={catValue}&catTitle={catTitle}",
            arguments = listOf(navArgument("practiceType") { type = NavType.StringType }, navArgument("subjectType") { type = NavType.IntType },
                navArgument("catType") { type = NavType.StringType; defaultValue = "" }, navArgument("catValue") { type = NavType.StringType; defaultValue = "" },
                navArgument("catTitle") { type = NavType.StringType; defaultValue = "" })
        ) { QuestionScreen(navController, it.arguments?.getString("practiceType") ?: "order", it.arguments?.getInt("subjectType") ?: 1,
            it.arguments?.getString("catType") ?: "", it.arguments?.getString("catValue") ?: "", it.arguments?.getString("catTitle") ?: "") }
        // currentIndex falls back to 0 and practiceType to "order", the same defaults the question
        // route uses.
        composable("question_progress/{practiceType}/{subjectType}/{currentIndex}",
            arguments = listOf(navArgument("practiceType") { type = NavType.StringType }, navArgument("subjectType") { type = NavType.IntType },
                navArgument("currentIndex") { type = NavType.IntType })
        ) { QuestionProgressScreen(navController, it.arguments?.getString("practiceType") ?: "order", it.arguments?.getInt("subjectType") ?: 1, it.arguments?.getInt("currentIndex") ?: 0) }
        // subjectType is an optional query argument with a default of 1, so both "simulation_exam"
        // and "simulation_exam?subjectType=4" resolve here.
        composable("simulation_exam?subjectType={subjectType}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType; defaultValue = 1 })
        ) { SimulationExamScreen(navController, it.arguments?.getInt("subjectType") ?: 1) }
        // All six values are required Int segments read in this fixed order. For example,
        // "exam_result/1/90/100/90/10/45" gives subjectType 1, score 90, total 100, correct 90,
        // wrong 10 and minutes 45.
        composable("exam_result/{subjectType}/{score}/{total}/{correct}/{wrong}/{minutes}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType }, navArgument("score") { type = NavType.IntType },
                navArgument("total") { type = NavType.IntType }, navArgument("correct") { type = NavType.IntType },
                navArgument("wrong") { type = NavType.IntType }, navArgument("minutes") { type = NavType.IntType })
        ) { ExamResultScreen(navController, it.arguments?.getInt("subjectType") ?: 1, it.arguments?.getInt("score") ?: 0,
            it.arguments?.getInt("total") ?: 0, it.arguments?.getInt("correct") ?: 0, it.arguments?.getInt("wrong") ?: 0, it.arguments?.getInt("minutes") ?: 0) }
        // This route has the same shape as exam_result, but it starts with a String practiceType
        // and ends with a segment named time instead of minutes.
        composable("practice_result/{practiceType}/{subjectType}/{total}/{correct}/{wrong}/{time}",
            arguments = listOf(navArgument("practiceType") { type = NavType.StringType }, navArgument("subjectType") { type = NavType.IntType },
                navArgument("total") { type = NavType.IntType }, navArgument("correct") { type = NavType.IntType },
                navArgument("wrong") { type = NavType.IntType }, navArgument("time") { type = NavType.IntType })
        ) { PracticeResultScreen(navController, it.arguments?.getString("practiceType") ?: "order", it.arguments?.getInt("subjectType") ?: 1,
            it.arguments?.getInt("total") ?: 0, it.arguments?.getInt("correct") ?: 0, it.arguments?.getInt("wrong") ?: 0, it.arguments?.getInt("time") ?: 0) }
        composable("wrong_questions") { WrongQuestionsScreen(navController) }
        // The favorites route renders WrongQuestionsScreen with exactly the same arguments as
        // wrong_questions.
        composable("favorites") { WrongQuestionsScreen(navController) }
        composable("study_records") { StudyRecordsScreen(navController) }
        composable("traffic_logo_category") { TrafficLogoCategoryScreen(navController) }
        // group is a required String segment. The "" fallback applies only when the bundle is
        // null.
        composable("traffic_logo_list/{group}", arguments = listOf(navArgument("group") { type = NavType.StringType })
        ) { TrafficLogoListScreen(navController, it.arguments?.getString("group") ?: "") }
        // Both group and name are separate path segments, so neither value can contain an
        // unescaped "/" and still match.
        composable("traffic_logo_detail/{group}/{name}",
            arguments = listOf(navArgument("group") { type = NavType.StringType }, navArgument("name") { type = NavType.StringType })
        ) { TrafficLogoDetailScreen(navController, it.arguments?.getString("group") ?: "", it.arguments?.getString("name") ?: "") }
        composable("settings") { SettingsScreen(navController) }
        // url and title are passed without a ?: fallback, so WebViewScreen takes nullable Strings.
        // When either query argument is omitted, its declared default "" arrives.
        composable("webview?url={url}&title={title}",
            arguments = listOf(navArgument("url") { type = NavType.StringType; defaultValue = "" }, navArgument("title") { type = NavType.StringType; defaultValue = "" })
        ) { WebViewScreen(navController, it.arguments?.getString("url"), it.arguments?.getString("title")) }
        // choice500, secrecy and hard_question share one shape: a required Int subjectType segment
        // with a fallback of 1.
        composable("choice500/{subjectType}", arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { Choice500Screen(navController, it.arguments?.getInt("subjectType") ?: 1) }
        composable("secrecy/{subjectType}", arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { SecrecyScreen(navController, it.arguments?.getInt("subjectType") ?: 1) }
        composable("hard_question/{subjectType}", arguments = listOf(navArgument("subjectType") { type = NavType.IntType })
        ) { HardQuestionScreen(navController, it.arguments?.getInt("subjectType") ?: 1) }
        // The chapter segment is run through URLDecoder with UTF-8 before it reaches the screen,
        // so "Road+Signs" becomes "Road Signs" and "%2F" becomes "/". Callers therefore put the
        // chapter text into the route URL-encoded.
        composable("chapter_questions/{subjectType}/{chapter}",
            arguments = listOf(navArgument("subjectType") { type = NavType.IntType }, navArgument("chapter") { type = NavType.StringType })
        ) { ChapterQuestionsScreen(navController, it.arguments?.getInt("subjectType") ?: 1, URLDecoder.decode(it.arguments?.getString("chapter") ?: "", "UTF-8")) }
        composable("shorthand_mnemonic") { ShorthandMnemonicScreen(navController) }
        composable("city_picker") { CityPickerScreen(navController) }
        composable("subject_two") { SubjectTwoScreen(navController) }
        composable("subject_three") { SubjectThreeScreen(navController) }
        // category_practice declares no arguments and always passes 1 as the screen's second
        // parameter.
        composable("category_practice") { CategoryPracticeScreen(navController, 1) }
        // The agreement route has the same url and title query shape and nullable handoff as the
        // webview route.
        composable("agreement?url={url}&title={title}",
            arguments = listOf(navArgument("url") { type = NavType.StringType; defaultValue = "" }, navArgument("title") { type = NavType.StringType; defaultValue = "" })
        ) { AgreementScreen(navController, it.arguments?.getString("url"), it.arguments?.getString("title")) }
    }
}
