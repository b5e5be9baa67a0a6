/*
 * Shows a dialog with plan details read from the session and counts passed in by the caller; Lihat
 * calls onConfirm, while Nanti or a dismiss outside the dialog calls onDismiss.
 */
package snr.keikopos.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import snr.keikopos.data.SessionManager
import snr.keikopos.global.formatDateStringRegional

// The plan warning: the plan and its expiry, unread messages, today's sales and active locations.
@Composable
fun SmallPlanWarningDialog(pesan: Int, transaksi: Int, lokasi: Int, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    val session = SessionManager.getInstance()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Paket ${session.muType.orEmpty()}") },
        text = {
            Column {
                // muType and muExpired are set by updatePerusahaan; before that call the title
                // reads only Paket and the expiry shows -.
                Text("Berlaku sampai: ${session.muExpired?.let(::formatDateStringRegional) ?: "-"}")
                Text("Pesan belum dibaca: $pesan")
                Text("Transaksi hari ini: $transaksi")
                Text("Lokasi aktif: $lokasi")
            }
        },
        confirmButton = { Button(onClick = onConfirm) { Text("Lihat") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Nanti") } },
    )
}
