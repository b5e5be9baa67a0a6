/*
 * Shows HakAksesScreen as a full-screen Voyager screen inside ResponsiveScaleBox and
 * CommonGradientBackground. Its back action pops this screen off the current navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class HakAksesFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Keying remember on navigator keeps the same onBack lambda across recompositions,
                // so HakAksesScreen is not handed a new callback each time. A different navigator
                // yields a fresh lambda.
                val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
                HakAksesScreen(onBack = onBack)
            }
        }
    }
}
