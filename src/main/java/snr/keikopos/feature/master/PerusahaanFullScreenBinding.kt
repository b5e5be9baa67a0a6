/*
 * Hosts PerusahaanScreen as a full-screen Voyager destination, with ResponsiveScaleBox wrapped
 * around CommonGradientBackground, and turns its back callback into popping the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PerusahaanFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is drawn outside any Voyager Navigator, so this
        // binding must be pushed onto one.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground { 
                PerusahaanScreen(onBack = { navigator.pop() })
            }
        }
    }
}
