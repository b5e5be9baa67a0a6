package snr.keikopos.feature

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.TitleBar

// PLACEHOLDER base until the screens of their issues land.
open class PlaceholderScreen(private val title: String) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        TitleBar(title, onBack = { navigator.pop() })
    }
}
