package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.num
import snr.keikopos.db.str

fun closeSupervisorPin(vm: PenjualanViewModel) {
    vm.state.showPin = false
    vm.state.supervisorPin = ""
    vm.state.voidTarget = null
}

fun closeVoidReason(vm: PenjualanViewModel) {
    vm.state.showReason = false
    vm.state.voidReason = ""
    vm.state.voidTarget = null
}

fun onSupervisorPinChange(vm: PenjualanViewModel, pin: String) {
    vm.state.supervisorPin = pin
}

fun onVoidReasonChange(vm: PenjualanViewModel, reason: String) {
    vm.state.voidReason = reason
}

// The PIN is the password of an ADMIN or SUPERVISOR user; then the reason is asked.
fun checkSupervisorPin(vm: PenjualanViewModel) {
    val s = vm.state
    val ok = s.supervisorPin.isNotEmpty() &&
        Db.query("SELECT userId FROM users WHERE password = ? AND level IN ('ADMIN', 'SUPERVISOR')", s.supervisorPin).isNotEmpty()
    if (!ok) return run { s.message = "PIN supervisor salah" }
    s.showPin = false
    s.supervisorPin = ""
    s.voidReason = ""
    s.message = ""
    s.showReason = true
}

fun confirmVoid(vm: PenjualanViewModel) {
    val s = vm.state
    val no = s.voidTarget?.takeIf { s.showReason } ?: return
    if (s.voidReason.length < 3) return run { s.message = "Alasan void minimal 3 karakter" }
    Db.transaction {
        val lokasi = RepositoryHelper.trnJualRepository.find(no)!!.str("lokasi")
        Db.update("UPDATE trn_jual SET status = 'VOID', voidReason = ?, synced = 0 WHERE noJual = ?", s.voidReason, no)
        // The stock goes back where the sale took it.
        Db.query("SELECT barang, qty FROM trn_jual_detail WHERE noJual = ?", no)
            .forEach { RepositoryHelper.stokRepository.move(it.str("barang"), lokasi, it.num("qty"), "VOID", no) }
    }
    closeVoidReason(vm)
    s.message = "$no di-VOID"
    vm.loadToday()
}
