/*
 * Drives the sales screen. It searches items, builds the cart in PenjualanState, saves a sale with
 * its detail lines and stock moves inside Db.transaction, and lists today's sales. Every method
 * reports its outcome through state.message, which the screen shows. save clears the cart and
 * reloads today's list only after the transaction block returns. The constructor loads today's
 * sales once, and startVoid only sets voidTarget and opens the PIN dialog; no void is carried out
 * here.
 */
package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.data.SessionManager
import snr.keikopos.db.Db
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.Row
import snr.keikopos.db.nextNo
import snr.keikopos.db.num
import snr.keikopos.db.str
import snr.keikopos.db.table
import snr.keikopos.global.rupiah

class PenjualanViewModel(val state: PenjualanState = PenjualanState()) {
    private val session get() = SessionManager.getInstance()
    /**
     * Read once when the view model is built. The leading "-" stands for no customer, and save
     * treats it the same as a blank one.
     */
    val customers = listOf("-") + table("customer").rows().map { it.str("kode") }

    init {
        loadToday()
    }

    /**
     * A blank query returns an empty list without touching the database. Any other text is matched
     * anywhere in kode or nama, sorted by kode and capped at 20 rows.
     */
    fun cariBarang(q: String): List<Row> = if (q.isBlank()) emptyList()
    else Db.query("SELECT kode, nama, hargaJual FROM barang WHERE kode LIKE ? OR nama LIKE ? ORDER BY kode LIMIT 20", "%$q%", "%$q%")

    fun add(barang: Row) {
        // A qty that does not parse, or is zero or less (for example "0" or "abc"), only sets the
        // message and adds nothing.
        val qty = state.qty.toDoubleOrNull()?.takeIf { it > 0 } ?: return run { state.message = "Qty tidak valid" }
        // An item already in the cart has its qty raised and gets no second line. Adding the same
        // kode with qty 2 and then 3 gives one line with qty 5, still at the first line's harga.
        val i = state.cart.indexOfFirst { it.kode == barang.str("kode") }
        if (i < 0) state.cart += CartLine(barang.str("kode"), barang.str("nama"), barang.num("hargaJual"), qty)
        else state.cart[i] = state.cart[i].copy(qty = state.cart[i].qty + qty)
        state.message = ""
    }

    fun loadToday() {
        state.today.clear()
        // Keeps sales whose first ten characters of tanggal equal Db.today(), with the newest
        // noJual first.
        state.today += Db.query("SELECT * FROM trn_jual WHERE substr(tanggal, 1, 10) = ? ORDER BY noJual DESC", Db.today())
    }

    fun startVoid(jual: Row) {
        // A sale already marked VOID is refused with a message, and no dialog opens.
        if (jual.str("status") == "VOID") return run { state.message = "${jual.str("noJual")} sudah VOID" }
        state.voidTarget = jual.str("noJual")
        state.supervisorPin = ""
        state.message = ""
        state.showPin = true
    }

    // Paying less than the total leaves a receivable, which needs a customer.
    fun save() {
        val total = state.total
        // A blank or unparsable bayar counts as 0, so such a sale is wholly on credit and
        // therefore needs a customer.
        val paid = state.bayar.toDoubleOrNull() ?: 0.0
        val customer = state.customer.takeIf { it.isNotBlank() && it != "-" }
        state.message = when {
            state.cart.isEmpty() -> "Keranjang masih kosong"
            paid < total && customer == null -> "Bayar kurang dari total: pilih customer untuk piutang"
            else -> {
                // The header insert, detail rows and stock moves all run inside Db.transaction,
                // and the block returns the new number used in the message.
                val no = Db.transaction {
                    // The prefix joins the terminal and today's date with its dashes removed. For
                    // example, terminal T01 on a day written yyyy-mm-dd gives PJ-T01-yyyymmdd-.
                    val prefix = "PJ-${session.terminalId}-${Db.today().replace("-", "")}-"
                    val no = nextNo("trn_jual", "noJual", prefix)
                    // bayar is stored capped at the total. With a total of 50000 and 60000 paid,
                    // 50000 is stored and the 10000 change appears only in the message.
                    RepositoryHelper.trnJualRepository.save(
                        mapOf(
                            "noJual" to no, "tanggal" to Db.now(), "userId" to session.userId, "terminalId" to session.terminalId,
                            "lokasi" to session.lokasi, "customer" to customer, "total" to total, "bayar" to minOf(paid, total), "status" to "OK",
                        )
                    )
                    state.cart.forEach {
                        Db.update("INSERT INTO trn_jual_detail (noJual, barang, qty, harga) VALUES (?, ?, ?, ?)", no, it.kode, it.qty, it.harga)
                        // Each line takes its qty out of stock at the session's lokasi, tagged
                        // JUAL with the sale number.
                        RepositoryHelper.stokRepository.move(it.kode, session.lokasi, -it.qty, "JUAL", no)
                    }
                    no
                }
                // The cart and inputs are reset only after the transaction block has returned.
                state.cart.clear()
                state.bayar = ""
                state.customer = ""
                loadToday()
                "Penjualan $no disimpan" +
                    if (paid > total) ", kembali ${rupiah(paid - total)}" else if (paid < total) ", piutang ${rupiah(total - paid)}" else ""
            }
        }
    }
}
