/*
 * Shows a help icon button that opens a dialog with the help text registered for a screen key, or
 * a default notice when the key has none.
 */
package snr.keikopos.feature.help

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Keyed by the string each screen passes to HelpButton; only BOM and Rekanan have text.
 */
private val helpTexts = mapOf(
    "BOM" to "Bill of Material: pilih barang jadi, lalu tambahkan komponennya dengan jumlah per satu barang jadi. " +
        "Rekanan \"Default (ikuti SPK)\" berarti rekanan yang tertulis di SPK. SPK yang selesai menambah stok barang jadi " +
        "dan mengurangi stok komponen sebanyak jumlah SPK dikali jumlah komponen.",
    "Rekanan" to "Rekanan adalah mitra produksi yang mengerjakan SPK. Cari dengan kode atau nama, klik baris untuk mengubah, " +
        "Batal membuang perubahan.",
)

// An icon button that opens the help text of one screen.
@Composable
fun HelpButton(key: String) {
    // Each HelpButton keeps its own open flag; dismissing the dialog or pressing Tutup closes it.
    var open by remember { mutableStateOf(false) }
    // The key also appears in the icon's description and in the dialog title.
    IconButton(onClick = { open = true }) { Icon(Icons.AutoMirrored.Filled.HelpOutline, "Bantuan $key") }
    if (open) {
        AlertDialog(
            onDismissRequest = { open = false },
            title = { Text("Bantuan $key") },
            text = { Text(helpTexts[key] ?: "Belum ada bantuan untuk layar ini.") },
            confirmButton = { TextButton(onClick = { open = false }) { Text("Tutup") } },
        )
    }
}
