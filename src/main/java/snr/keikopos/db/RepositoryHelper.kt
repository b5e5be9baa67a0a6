/*
 * Declares the typed repositories and gathers one shared instance of each in RepositoryHelper,
 * which the session, Db and the screens all use. Each subclass fixes its table and key and adds
 * the queries it needs beyond plain reads.
 */
package snr.keikopos.db

import snr.keikopos.db.entities.HakAkses
import snr.keikopos.db.entities.MstLokasi
import snr.keikopos.db.entities.Perusahaan
import snr.keikopos.db.entities.PokPesan

class PerusahaanRepository : Repository<Perusahaan>("perusahaan", "id", ::Perusahaan) {
    /**
     * findAll orders by id, so this is the row with the highest id, or null when the table is
     * empty.
     */
    fun findLatest(): Perusahaan? = findAll().lastOrNull()
}

/**
 * akses is stored as comma-separated names; blank pieces are dropped, so an empty column gives an
 * empty set.
 */
class HakAksesRepository : Repository<HakAkses>("hak_akses", "level", { HakAkses(it.str("level"), it.str("akses").split(",").filter(String::isNotBlank).toSet()) })

class TrnJualRepository : Repository<Row>("trn_jual", "noJual", { it }) {
    // Today's sales, voids excluded.
    fun countTransaksiHariIni(): Int =
        Db.query("SELECT COUNT(*) AS n FROM trn_jual WHERE status <> 'VOID' AND substr(tanggal, 1, 10) = ?", Db.today())
            .first().num("n").toInt()
}

// Stock is one movement table that every stock-moving transaction writes.
class StokRepository : Repository<Row>("stok_mutasi", "id", { it }) {
    // A positive qty adds stock and a negative one removes it; saldo only sums these movements.
    fun move(barang: String, lokasi: String, qty: Double, sumber: String, referensi: String?) =
        Db.update(
            "INSERT INTO stok_mutasi (barang, lokasi, qty, sumber, referensi, tanggal) VALUES (?, ?, ?, ?, ?, ?)",
            barang, lokasi, qty, sumber, referensi, Db.now()
        )

    // Stock of an item at one lokasi, or at all of them when lokasi is null.
    fun saldo(barang: String, lokasi: String? = null): Double =
        Db.query("SELECT COALESCE(SUM(qty), 0) AS n FROM stok_mutasi WHERE barang = ? AND (? IS NULL OR lokasi = ?)", barang, lokasi, lokasi)
            .first().num("n")
}

object RepositoryHelper {
    val perusahaanRepository = PerusahaanRepository()
    val pokPesanRepository = Repository("pok_pesan", "id", ::PokPesan)
    val trnJualRepository = TrnJualRepository()
    val mstLokasiRepository = Repository("mst_lokasi", "kode", ::MstLokasi)
    val hakAksesRepository = HakAksesRepository()
    val userRepository = table("users", "userId")
    val stokRepository = StokRepository()
    val syncRepository = SyncRepository()
}
