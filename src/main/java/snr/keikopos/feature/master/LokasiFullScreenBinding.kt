/*
 * Wraps LokasiScreen as a Voyager screen inside the scaling box and shared gradient background,
 * and pops back to the previous screen when it is dismissed.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class LokasiFullScreenBinding : Screen {

    @Composable
    override fun Content() {

        // currentOrThrow throws when no Voyager Navigator provides this screen, so it must be
        // pushed through one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                LokasiScreen(
                    onDismiss = { navigator.pop() }
                )
            }
        }
    }

}
