/*
 * Hosts SPKScreen as a Voyager Screen inside ResponsiveScaleBox and CommonGradientBackground, with
 * its back action popping this screen off the navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class SPKFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Remembered per navigator, so SPKScreen receives the same lambda across
                // recompositions.
                val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
                }
                SPKScreen(onBack = onBack)
            }
        }
    }
}
