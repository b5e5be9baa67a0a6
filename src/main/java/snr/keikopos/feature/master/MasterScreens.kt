/*
 * Defines the master-data screens. Most are a single CrudScreen call given a title, a table or
 * repository and a field list. The company screen has its own single-record form that also
 * refreshes the session after saving.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.table
import snr.keikopos.global.CrudScreen
import snr.keikopos.global.Field
import snr.keikopos.global.FormFields
import snr.keikopos.global.FormState
import snr.keikopos.global.TitleBar

/**
 * Customer and supplier share the same four fields.
 */
private val partnerFields = listOf(Field("kode", "Kode"), Field("nama", "Nama"), Field("alamat", "Alamat"), Field("telp", "Telepon"))

/**
 * remember keeps one table handle across recompositions.
 */
@Composable
fun CustomerScreen(onExit: () -> Unit) = CrudScreen("Customer", remember { table("customer") }, partnerFields, onExit)

@Composable
fun SupplierScreen(onBack: () -> Unit) = CrudScreen("Supplier", remember { table("supplier") }, partnerFields, onBack)

@Composable
fun EDCScreen(onBack: () -> Unit) =
    CrudScreen("EDC", remember { table("edc") }, listOf(Field("kode", "Kode"), Field("nama", "Nama"), Field("bank", "Bank")), onBack)

@Composable
fun JenisScreen(onBack: () -> Unit) = CrudScreen("Jenis", remember { table("jenis") }, listOf(Field("kode", "Kode"), Field("nama", "Nama")), onBack)

/**
 * Aktif is limited to Y or N.
 */
@Composable
fun LokasiScreen(onDismiss: () -> Unit) = CrudScreen(
    "Lokasi", RepositoryHelper.mstLokasiRepository,
    listOf(Field("kode", "Kode"), Field("nama", "Nama"), Field("isAktif", "Aktif", options = listOf("Y", "N"))), onDismiss
)

// One record; saving it also updates the session, so the header shows the new name.
@Composable
fun PerusahaanScreen(onBack: () -> Unit) {
    // Loaded once from the latest perusahaan record; with none, the form starts empty.
    val form = remember {
        FormState(
            listOf(
                Field("naPer", "Nama Perusahaan"), Field("alamat", "Alamat"), Field("telp", "Telepon"),
                Field("muType", "Paket", options = listOf("Mikro", "Starter", "Regular", "Premium", "Pro", "Enterprise")),
                Field("muExpired", "Berlaku sampai (yyyy-mm-dd)"),
            )
        ).apply { load(RepositoryHelper.perusahaanRepository.findLatest()?.row) }
    }
    var message by remember { mutableStateOf("") }
    Column(Modifier.padding(8.dp)) {
        TitleBar("Perusahaan", onBack)
        FormFields(form)
        Button(onClick = {
            if (form["naPer"].isBlank()) {
                message = "Nama Perusahaan wajib diisi"
            } else {
                // Always written with id 1, so every save targets the same row.
                RepositoryHelper.perusahaanRepository.save(form.toRow() + ("id" to 1))
                // The saved record is read back, rather than taken from the form, before the
                // session is updated.
                RepositoryHelper.perusahaanRepository.findLatest()?.let(SessionManager.getInstance()::updatePerusahaan)
                message = "Data disimpan"
            }
        }) { Text("Simpan") }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
    }
}

/**
 * Level choices come from the levels defined in Hak Akses and are read once; userId, password and
 * level must be filled.
 */
@Composable
fun UserScreen(onBackNavigation: () -> Unit) = CrudScreen(
    "Users", RepositoryHelper.userRepository,
    listOf(
        Field("userId", "User ID"), Field("userName", "Nama"), Field("password", "Password"),
        Field("level", "Level", options = remember { RepositoryHelper.hakAksesRepository.findAll().map { it.level } }),
    ),
    onBackNavigation,
    required = listOf("userId", "password", "level"),
)
