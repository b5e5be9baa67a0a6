package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import snr.keikopos.global.TitleBar

// PLACEHOLDERS until their issue lands.
@Composable
fun RekananScreen(onBack: () -> Unit) = TitleBar("Rekanan", onBack)

@Composable
fun BOMScreen(onBack: () -> Unit) = TitleBar("BOM", onBack)

@Composable
fun SPKScreen(onBack: () -> Unit) = TitleBar("SPK", onBack)
