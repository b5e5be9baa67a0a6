/*
 * Edits which permissions each user level has. The chips choose a level and load its stored
 * permission list into akses, and the checkboxes edit that list. Simpan writes the list back as
 * one comma-joined string under the level name. The level list is read from the repository once
 * and grows locally as new levels are saved.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.TitleBar

// Every permission name that MainScreen and the sections test.
val semuaAkses = listOf(
    "Barang", "Jenis", "Customer", "Supplier", "Users", "Akses", "EDC", "Biaya", "Perusahaan", "Lokasi",
    "Penjualan", "Pembelian", "ByOperasional", "KasKeluar", "KasMasuk", "ReturJual", "ReturBeli", "Piutang", "Hutang",
    "Penggunaan", "Penyesuaian", "LPenjualan", "LPembelian", "LPiutang", "LHutang", "LReturJual", "LReturBeli",
    "LPenyesuaian", "LCustomer", "LSupplier", "LStock", "LaporanRekapKasir",
)

// Levels, and one checkbox per permission of the chosen level.
@Composable
fun HakAksesScreen(onBack: () -> Unit) {
    val repository = RepositoryHelper.hakAksesRepository
    // Read once; later changes appear only through the local add on save.
    val levels = remember { mutableStateListOf(*repository.findAll().map { it.level }.toTypedArray()) }
    var level by remember { mutableStateOf("") }
    val akses = remember { mutableStateListOf<String>() }
    var message by remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        TitleBar("Hak Akses", onBack)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Choosing a chip replaces the checked set with that level's stored list, or with none
            // when the level has no record.
            levels.forEach { l ->
                FilterChip(l == level, onClick = {
                    level = l
                    akses.clear()
                    akses.addAll(repository.find(l)?.akses.orEmpty())
                }, label = { Text(l) })
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Names are uppercased as typed. Editing the name keeps the current checkboxes, so a
            // new level can be saved from another level's set.
            OutlinedTextField(level, { level = it.uppercase() }, label = { Text("Level") }, singleLine = true)
            Button(onClick = {
                if (level.isBlank()) {
                    message = "Nama level wajib diisi"
                } else {
                    repository.save(mapOf("level" to level.trim(), "akses" to akses.joinToString(",")))
                    // Both the save and this check use the trimmed name, so a name typed with
                    // trailing spaces does not add a duplicate chip.
                    if (level.trim() !in levels) levels.add(level.trim())
                    message = "Hak akses $level disimpan"
                }
            }) { Text("Simpan") }
        }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
        FlowRow {
            // Every permission in semuaAkses gets a 200dp row that toggles its name in akses.
            semuaAkses.forEach { name ->
                Row(
                    Modifier.width(200.dp).toggleable(name in akses) { if (it) akses.add(name) else akses.remove(name) },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A null onCheckedChange leaves the click to the row's toggleable, so one
                    // click toggles only once.
                    Checkbox(name in akses, null)
                    Text(name)
                }
            }
        }
    }
}
