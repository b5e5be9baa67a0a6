/*
 * Opens the database, starts the background sync loop, then shows a 1280 by 800 dp window. The
 * window holds a Voyager Navigator starting at MainScreen, with the toast host drawn over it in
 * the same Box.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.db.Db
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.ToastHost
import snr.keikopos.global.AppState
import snr.keikopos.services.BackgroundSyncManager

fun main() {
    // Called before the sync loop starts and before any UI is composed.
    Db.connection()
    BackgroundSyncManager.start()
    application {
        val state = rememberWindowState(width = 1280.dp, height = 800.dp)
        // Re-evaluated as the window size state changes; 1000 dp or wider counts as wide, so the
        // initial 1280 dp window is wide.
        AppState.isWideScreen = state.size.width >= 1000.dp
        Window(onCloseRequest = ::exitApplication, state = state, title = "KeikoPOS") {
            MaterialTheme {
                Box {
                    Navigator(MainScreen())
                    ToastHost()
                }
            }
        }
    }
}
