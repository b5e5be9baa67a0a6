package snr.keikopos.feature

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel

import snr.keikopos.data.SessionManager
import snr.keikopos.feature.sections.DashboardSection
import snr.keikopos.feature.sections.HomeSection
import snr.keikopos.feature.sections.LaporanSection
import snr.keikopos.feature.sections.MasterDataSection
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.sections.TransaksiSection
import snr.keikopos.global.AppState

/**
 * Voyager screen that hosts every section. Sections are switched inside it through AppState rather
 * than by pushing new screens.
 */
class MainScreen : Screen {
    @Composable
    override fun Content() {
        // Resolved through Koin as a screen model, so one SessionManager is kept for this screen's
        // lifetime and shared by all sections below.
        val sessionManager: SessionManager = koinScreenModel()

        ContentWithTheme(sessionManager)
    }

    @Composable
    private fun ContentWithTheme(sessionManager: SessionManager) {
        Scaffold { padding ->
            Surface(
                modifier = Modifier.padding(padding).fillMaxSize(),
                color = MaterialTheme.colorScheme.surfaceVariant,
            ) {
                // The transition reruns whenever AppState.selectedNavigationItem changes. Enter
                // and exit play together for 400 ms. The new section starts a quarter of its size
                // ahead and the old one leaves a quarter the other way, both fading. For an 800 px
                // tall section that means in from +200 px and out to -200 px.
                AnimatedContent(
                    targetState = AppState.selectedNavigationItem,
                    transitionSpec = {
                        // Wide screens slide sections vertically, narrow screens horizontally.
                        if (AppState.isWideScreen) {
                            (slideInVertically(animationSpec = tween(durationMillis = 400)) { height -> height / 4 } + fadeIn(
                                animationSpec = tween(durationMillis = 400),
                            ) togetherWith
                                slideOutVertically(animationSpec = tween(durationMillis = 400)) { height -> -height / 4 } + fadeOut(
                                    animationSpec = tween(durationMillis = 400),
                                ))
                        } else {
                            (slideInHorizontally(animationSpec = tween(durationMillis = 400)) { width -> width / 4 } + fadeIn(
                                animationSpec = tween(durationMillis = 400),
                            ) togetherWith
                                slideOutHorizontally(animationSpec = tween(durationMillis = 400)) { width -> -width / 4 } + fadeOut(
                                    animationSpec = tween(durationMillis = 400),
                                ))
                        }
                    },
                    label = "Navigation Transition",
                ) { targetItem ->
                    when (targetItem) {
                        // The callback's targetItem shadows the outer one. Writing it to AppState
                        // is what drives the next transition. Only Home, Dashboard and Laporan
                        // receive this callback.
                        NavigationItem.Home -> HomeSection(
                            sessionManager = sessionManager,
                            onNavigationItemSelected = { targetItem -> AppState.selectedNavigationItem = targetItem },
                        )

                        NavigationItem.Dashboard -> DashboardSection(
                            onNavigationItemSelected = { targetItem -> AppState.selectedNavigationItem = targetItem },
                        )

                        NavigationItem.MasterData -> MasterDataSection(sessionManager = sessionManager)
                        NavigationItem.Transaksi -> TransaksiSection(sessionManager = sessionManager)
                        NavigationItem.Tools -> ToolsSection(sessionManager = sessionManager)
                        NavigationItem.Laporan -> LaporanSection(
                            sessionManager = sessionManager,
                            onNavigationItemSelected = { targetItem -> AppState.selectedNavigationItem = targetItem },
                        )
                    }
                }
            }
        }
    }
}
