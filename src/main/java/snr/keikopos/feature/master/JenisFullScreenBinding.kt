/*
 * Shows JenisScreen as a full-screen Voyager screen with the same scaling box, gradient background
 * and pop-on-back wiring as the HakAkses binding.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class JenisFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator is present in the composition, so this
        // screen must be shown through a Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
                JenisScreen(onBack = onBack)
            }
        }
    }
}
