package snr.keikopos.feature.akuntansi.jurnal_umum

import androidx.compose.runtime.Composable
import snr.keikopos.global.TitleBar

// PLACEHOLDER until its issue lands.
@Composable
fun JurnalUmumScreen(onClose: () -> Unit) = TitleBar("Jurnal Umum", onClose)
