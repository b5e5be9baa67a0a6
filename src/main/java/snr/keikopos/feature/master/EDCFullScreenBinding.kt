/*
 * Wraps EDCScreen as a Voyager screen inside a responsive scaling box and gradient background,
 * with its back action popping the current navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class EDCFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox() {
            CommonGradientBackground() {
                // Keying remember on the navigator keeps one back lambda across recompositions,
                // replacing it only when the navigator changes.
                EDCScreen(onBack = remember(navigator) { { navigator.pop() } })
            }
        }
    }
}
