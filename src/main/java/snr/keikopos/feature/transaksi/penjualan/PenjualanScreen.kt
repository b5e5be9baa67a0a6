package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import snr.keikopos.db.num
import snr.keikopos.db.str
import snr.keikopos.global.DataTable
import snr.keikopos.global.Field
import snr.keikopos.global.FieldInput
import snr.keikopos.global.TitleBar
import snr.keikopos.global.rupiah

private fun qty(q: Double) = q.toString().removeSuffix(".0")

@Composable
private fun Message(text: String) {
    if (text.isNotEmpty()) Text(text, color = MaterialTheme.colorScheme.error)
}

// Sale: find items, cart, customer and payment; today's sales, each voided with a supervisor PIN and a reason.
@Composable
fun PenjualanScreen(onBack: () -> Unit, onCartChanged: (Boolean) -> Unit, requestClose: MutableState<Boolean>?, onCloseCompleted: (() -> Unit)?) {
    val vm = remember { PenjualanViewModel() }
    val s = vm.state
    var confirmClose by remember { mutableStateOf(false) }
    fun close() {
        confirmClose = false
        onBack()
        if (requestClose?.value == true) {
            requestClose.value = false
            onCloseCompleted?.invoke()
        }
    }
    fun askClose() {
        if (s.cart.isEmpty()) close() else confirmClose = true
    }
    LaunchedEffect(s.cart.toList()) { onCartChanged(s.cart.isNotEmpty()) }
    LaunchedEffect(requestClose?.value) { if (requestClose?.value == true) askClose() }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar("Penjualan", ::askClose)
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Column(Modifier.weight(1f)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FieldInput(Field("cari", "Cari barang (kode/nama)"), s.cari, { s.cari = it }, Modifier.width(300.dp))
                    FieldInput(Field("qty", "Jumlah"), s.qty, { s.qty = it }, Modifier.width(100.dp))
                }
                val found = remember(s.cari) { vm.cariBarang(s.cari) }
                DataTable(listOf("Kode", "Nama", "Harga"), found.map { listOf(it.str("kode"), it.str("nama"), rupiah(it.num("hargaJual"))) },
                    Modifier.heightIn(max = 160.dp)) { vm.add(found[it]) }
                Text("Keranjang (klik baris untuk menghapus)", Modifier.padding(top = 8.dp))
                DataTable(listOf("Kode", "Nama", "Qty", "Harga", "Subtotal"),
                    s.cart.map { listOf(it.kode, it.nama, qty(it.qty), rupiah(it.harga), rupiah(it.qty * it.harga)) }, Modifier.weight(1f)
                ) { s.cart.removeAt(it) }
                Text("Total: ${rupiah(s.total)}", style = MaterialTheme.typography.titleLarge)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    FieldInput(Field("customer", "Customer", options = vm.customers), s.customer, { s.customer = it })
                    FieldInput(Field("bayar", "Bayar", numeric = true), s.bayar, { s.bayar = it })
                    Button(onClick = vm::save) { Text("Simpan") }
                }
                Message(if (s.showPin) "" else s.message)
            }
            Column(Modifier.weight(1f)) {
                Text("Penjualan hari ini (klik untuk void)", style = MaterialTheme.typography.titleMedium)
                DataTable(listOf("No", "Jam", "Customer", "Total", "Dibayar", "Status"), s.today.map {
                    listOf(it.str("noJual"), it.str("tanggal").drop(11), it.str("customer"), rupiah(it.num("total")), rupiah(it.num("bayar")),
                        it.str("status") + it.str("voidReason").let { r -> if (r.isEmpty()) "" else ": $r" })
                }) { vm.startVoid(s.today[it]) }
            }
        }
    }

    if (confirmClose) AlertDialog(
        onDismissRequest = { confirmClose = false; requestClose?.value = false },
        title = { Text("Tutup Penjualan?") },
        text = { Text("Keranjang masih berisi barang dan akan dibuang.") },
        confirmButton = { Button(onClick = ::close) { Text("Ya, tutup") } },
        dismissButton = { OutlinedButton(onClick = { confirmClose = false; requestClose?.value = false }) { Text("Batal") } },
    )
    if (s.showPin) AlertDialog(
        onDismissRequest = CloseSupervisorPinAction(vm),
        title = { Text("Void ${s.voidTarget}: PIN Supervisor") },
        text = {
            Column {
                OutlinedTextField(s.supervisorPin, SupervisorPinChangeAction(vm), label = { Text("PIN") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation())
                Message(s.message)
            }
        },
        confirmButton = { Button(onClick = { checkSupervisorPin(vm) }) { Text("Lanjut") } },
        dismissButton = { OutlinedButton(onClick = CloseSupervisorPinAction(vm)) { Text("Batal") } },
    )
    if (s.showReason) AlertDialog(
        onDismissRequest = CloseVoidReasonAction(vm),
        title = { Text("Void ${s.voidTarget}: alasan") },
        text = {
            OutlinedTextField(s.voidReason, VoidReasonChangeAction(vm), Modifier.onPreviewKeyEvent(ConfirmVoidKeyHandler(s, vm)),
                label = { Text("Alasan (min. 3 karakter, Enter)") }, singleLine = true)
        },
        confirmButton = { Button(onClick = { confirmVoid(vm) }, enabled = s.voidReason.length >= 3) { Text("Void") } },
        dismissButton = { OutlinedButton(onClick = CloseVoidReasonAction(vm)) { Text("Batal") } },
    )
}
