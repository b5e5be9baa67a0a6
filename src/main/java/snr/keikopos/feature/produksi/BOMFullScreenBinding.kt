/*
 * Voyager screen that shows BOMScreen inside the shared scaling and gradient wrappers, and pops
 * itself when BOMScreen requests back.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class BOMFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws when composed outside a Voyager Navigator, so this screen must be pushed through
        // one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Back pops this screen, revealing the screen that pushed it.
                BOMScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
