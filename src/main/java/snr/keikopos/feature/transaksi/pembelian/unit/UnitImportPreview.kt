/*
 * Shows a confirmation dialog that previews parsed unit-import data before the caller commits it.
 * UnitImportPreview lays out header fields, item details and a table of units inside a scrollable
 * AlertDialog. It hands labelled values to InfoRow and the unit list to UnitTable, and formats
 * money and quantities through formatCurrency and formatQty. Nothing is imported here: Import
 * passes the same data object back through onImport, while Cancel or a dismiss request calls
 * onDismiss.
 */
package snr.keikopos.feature.transaksi.pembelian.unit

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UnitImportPreview(
    data: UnitImportData,
    onImport: (UnitImportData) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only the text slot scrolls, so a long unit list stays reachable while the title and the
    // Import and Cancel buttons remain in place.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(12.dp),
        title = {
            Text("Preview Import Unit")
        },
        text = {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // ── Header Info ────────────────────────────────────────
                SectionTitle("Informasi Header")
                // InfoRow shows empty or whitespace-only header values as "-", so a missing No.DO
                // or Keterangan still gets its row.
                InfoRow("No.DO", data.noDo)
                InfoRow("Supplier", data.supplier)
                InfoRow("Keterangan", data.keterangan)

                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

                // ── Item Detail ────────────────────────────────────────
                SectionTitle("Detail Barang")
                InfoRow("Kode Barang", data.kodeBarang)
                InfoRow("Nama Barang", data.namaBarang)
                // Whole amounts lose their decimals here, so a harga of 15000.0 reads "Rp 15000".
                InfoRow("Harga", formatCurrency(data.harga))
                InfoRow("Diskon", formatCurrency(data.diskon))
                InfoRow("Kode Produksi", data.kodeProduksi)

                HorizontalDivider(modifier = Modifier.padding(vertical = 4.dp))

                // ── Units Table ────────────────────────────────────────
                SectionTitle("Unit (${data.units.size} item)")

                // An empty list gets a placeholder line instead of a table that would show only
                // its header row.
                if (data.units.isEmpty()) {
                    Text(
                        "Tidak ada data unit",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    UnitTable(units = data.units)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onImport(data) },
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
            ) {
                // The click passes the unchanged data back, and the dialog does not close itself,
                // so the caller must stop showing it after importing.
                Text("Import")
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
            ) {
                Text("Cancel")
            }
        },
    )
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        text = title,
        color = MaterialTheme.colorScheme.primary,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
private fun InfoRow(
    label: String,
    value: String,
) {
    // The fixed 120dp label width lines up every value in one column, and top alignment keeps a
    // wrapped value level with its label's first line.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.width(120.dp),
        )
        Text(
            text = value.ifBlank { "-" },
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 12.sp,
        )
    }
}

@Composable
private fun UnitTable(units: List<ImportUnit>) {
    val headerStyle = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
    val cellStyle = MaterialTheme.typography.bodySmall
    val borderColor = MaterialTheme.colorScheme.outlineVariant

    // The border sits on the outer column, so one rounded outline encloses the header and all unit
    // rows together.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .border(1.dp, borderColor, RoundedCornerShape(4.dp)),
    ) {
        // header row
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The weights add up to 5.0, so Barcode gets 1.5 / 5 = 30% of the row width. Data rows
            // repeat these weights in the same order, and changing one column here without
            // matching it below would misalign the columns.
            Text("No", modifier = Modifier.weight(0.5f), style = headerStyle)
            Text("Barcode", modifier = Modifier.weight(1.5f), style = headerStyle)
            Text("Nama Unit", modifier = Modifier.weight(1.2f), style = headerStyle)
            Text("Qty", modifier = Modifier.weight(0.8f), style = headerStyle)
            Text("Harga", modifier = Modifier.weight(1.0f), style = headerStyle)
        }

        // Every row is composed at once inside the dialog's scrolling column. The index is
        // zero-based, so the shaded "even" rows are the ones numbered 1, 3, 5 and so on.
        units.forEachIndexed { index, unit ->
            // even rows get a translucent surface background
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                        .then(
                            if (index % 2 == 0) {
                                // Padding comes before background in the chain, so the tint fills
                                // only the area inside the 8dp and 4dp insets rather than the full
                                // row edge.
                                Modifier.background(
                                    MaterialTheme.colorScheme.surface.copy(alpha = 0.5f),
                                )
                            } else {
                                Modifier
                            },
                        ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text("${index + 1}", modifier = Modifier.weight(0.5f), style = cellStyle)
                Text(unit.barcode, modifier = Modifier.weight(1.5f), style = cellStyle)
                Text(
                    unit.namaUnit.ifBlank { "-" },
                    modifier = Modifier.weight(1.2f),
                    style = cellStyle,
                )
                Text(formatQty(unit.qty), modifier = Modifier.weight(0.8f), style = cellStyle)
                // A null harga shows "-", while 0.0 still shows "Rp 0".
                Text(
                    unit.harga?.let { formatCurrency(it) } ?: "-",
                    modifier = Modifier.weight(1.0f),
                    style = cellStyle,
                )
            }
        }
    }
}

/**
 * A value with no fraction prints as a plain integer with no grouping, so 15000.0 becomes "Rp
 * 15000". Otherwise it gets grouping and two decimals in the default locale, so 15000.5 becomes
 * "Rp 15,000.50" under an English locale.
 */
private fun formatCurrency(value: Double): String =
    if (value == value.toLong().toDouble()) {
        "Rp ${value.toLong()}"
    } else {
        "Rp ${"%,.2f".format(value)}"
    }

/**
 * A whole quantity drops its ".0", so 2.0 shows "2", while 2.5 keeps Double's own text, "2.5".
 */
private fun formatQty(value: Double): String =
    if (value == value.toLong().toDouble()) value.toLong().toString() else value.toString()
