/*
 * Shows the general journal screen as a Voyager navigation destination, scaled over a gradient
 * background, and removes itself from the navigator stack when that screen closes.
 */
package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class JurnalUmumFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no Navigator provides this screen, so it must be pushed from within one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Closing pops the top screen.
                JurnalUmumScreen(
                    onClose = { navigator.pop() }
                )
            }
        }
    }
}
