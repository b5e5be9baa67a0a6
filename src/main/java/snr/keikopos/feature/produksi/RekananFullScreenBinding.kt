/*
 * Wraps RekananScreen as a Voyager screen inside the app's scaling box and gradient background,
 * and wires its back action to pop this screen off the current navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class RekananFullScreenBinding : Screen {
  @Composable
  override fun Content() {
    // currentOrThrow throws if no Voyager Navigator is provided above this screen.
    val navigator = LocalNavigator.currentOrThrow
    ResponsiveScaleBox {
      CommonGradientBackground(content = {
        RekananScreen(onBack = { navigator.pop() })
      })
    }
  }
}
