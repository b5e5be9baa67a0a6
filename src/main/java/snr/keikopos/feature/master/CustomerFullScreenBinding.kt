/*
 * Shows CustomerScreen as a Voyager screen, scaled responsively over the shared gradient
 * background, and leaves it by popping the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class CustomerFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Remembering the exit lambda keyed on the navigator keeps one instance across
                // recompositions until the navigator changes.
                CustomerScreen(onExit = remember(navigator) { { navigator.pop() } })
            }
        }
    }
}
