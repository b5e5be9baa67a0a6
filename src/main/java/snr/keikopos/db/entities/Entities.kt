/*
 * Entities read named columns from the row map through property delegation; HakAkses is built from
 * parsed values instead.
 */
package snr.keikopos.db.entities

import snr.keikopos.db.Row

// Rows read by name; data classes, so reloading an unchanged row is no state change.
data class Perusahaan(val row: Row) {
    /**
     * Each access reads row["naPer"], and a missing key throws NoSuchElementException.
     */
    val naPer: String? by row
    val muType: String? by row
    val muExpired: String? by row
}

data class PokPesan(val row: Row) {
    val isi: String? by row
    val status: String? by row
}

data class MstLokasi(val row: Row) {
    val kode: String by row
    val nama: String? by row
    val isAktif: String by row
}

// A level and the permission names it holds.
data class HakAkses(val level: String, val akses: Set<String>)

fun hasPermission(hakAkses: HakAkses, name: String): Boolean = name in hakAkses.akses
