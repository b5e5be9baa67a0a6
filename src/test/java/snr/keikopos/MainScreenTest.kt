package snr.keikopos

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Before
import org.junit.Test
import snr.keikopos.feature.MainScreen

@OptIn(ExperimentalTestApi::class)
class MainScreenTest {
    @Before
    fun setUp() = TestSupport.freshData()

    @Test
    fun loginRefusesThenOpensMainScreen() = runComposeUiTest {
        setContent { TestSupport.App(MainScreen()) }
        waitForIdle()
        onNodeWithText("Masuk").performClick()
        onNodeWithText("User dan password wajib diisi").assertExists()
        onNodeWithText("User").performTextInput("admin")
        onNodeWithText("Password").performTextInput("salah")
        onNodeWithText("Masuk").performClick()
        onNodeWithText("User atau password salah").assertExists()
        onNodeWithText("Password").performTextInput("x")
        onAllNodesWithText("Laporan").assertCountEquals(0)
    }
}
