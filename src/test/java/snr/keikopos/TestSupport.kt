/*
 * Shared helpers for the UI tests. Extension functions find a text field by its label and replace
 * its text, or open a choice button and pick one of its options. TestSupport gives each test a new
 * temporary data folder with a reset session, logs in as admin, and renders a screen inside the
 * program's theme. freshData must run before loginAdmin, because it resets the session that the
 * login goes into.
 */
package snr.keikopos

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.db.Db
import snr.keikopos.feature.ToastHost
import java.nio.file.Files

// A text field by its label.
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.field(label: String) = onNode(hasSetTextAction() and hasText(label))

/**
 * Replaces the field's whole content rather than appending to it.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.type(label: String, text: String) = field(label).performTextReplacement(text)

// An option of a choice button.
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.pick(button: String, option: String) {
    onNodeWithText(button).performClick()
    // The option is looked up only after the first click, which is what shows it.
    onNodeWithText(option).performClick()
}

// A new empty data folder for each test, and the program's own window content.
object TestSupport {
    fun freshData() {
        // The database is closed before keikopos.home changes and the session is reset, and a
        // connection is opened only after the new folder is set.
        Db.close()
        System.setProperty("keikopos.home", Files.createTempDirectory("keikopos").toString())
        SessionManager.reset()
        Db.connection()
    }

    fun loginAdmin(): SessionManager = SessionManager.getInstance().apply { login("admin", "admin", false) }

    @Composable
    fun App(screen: cafe.adriel.voyager.core.screen.Screen) {
        MaterialTheme {
            // Box draws ToastHost above the navigator's content, so toasts appear over whichever
            // screen is shown.
            Box {
                Navigator(screen)
                ToastHost()
            }
        }
    }
}
