/*
 * Counts and uploads rows whose synced flag is 0 across a fixed list of tables, then downloads new
 * messages. Db calls refresh after its writes, which keeps unsyncedCountFlow current. A sync posts
 * each table's pending rows as newline-separated JSON objects and marks exactly those rowids
 * synced after a 200 reply. The session's online flag records whether the whole run succeeded.
 */
package snr.keikopos.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import snr.keikopos.data.SessionManager
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

// Pushes unsynced rows to the API and pulls its messages into pok_pesan.
class SyncRepository {
    /**
     * Every listed table needs a synced column, because refresh and the push both filter on it.
     */
    val tables = listOf(
        "perusahaan", "hak_akses", "users", "mst_lokasi", "customer", "supplier", "edc", "jenis", "barang", "biaya",
        "rekanan", "stok_mutasi", "trn_jual", "trn_jual_detail", "trn_beli", "trn_beli_detail", "retur", "transfer_stok",
        "transfer_stok_detail", "trn_stok", "kas_trn", "by_operasional", "pembayaran", "bom", "spk", "jurnal", "jurnal_detail"
    )
    private val unsynced = MutableStateFlow(0)
    private val client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build()

    // Rows not yet pushed.
    val unsyncedCountFlow: StateFlow<Int> = unsynced

    fun refresh() {
        // Builds one SELECT that adds a COUNT subquery per table, e.g. (SELECT COUNT(*) FROM
        // perusahaan WHERE synced = 0) + … AS n.
        unsynced.value = Db.query(tables.joinToString(" + ", "SELECT ", " AS n") { "(SELECT COUNT(*) FROM $it WHERE synced = 0)" })
            .first().num("n").toInt()
    }

    /**
     * Sends a GET when body is null and a POST otherwise; any status other than 200 throws, and so
     * do network errors.
     */
    private fun call(path: String, body: String? = null): String {
        val request = HttpRequest.newBuilder(URI.create(SessionManager.getInstance().apiUrl.trimEnd('/') + path))
            .timeout(Duration.ofSeconds(10))
            .apply { if (body != null) POST(HttpRequest.BodyPublishers.ofString(body)) }
            .build()
        val response = client.send(request, HttpResponse.BodyHandlers.ofString())
        check(response.statusCode() == 200) { "API ${response.statusCode()}" }
        return response.body()
    }

    fun ping(): Boolean = runCatching { call("/ping") == "pong" }.getOrDefault(false)

    // Returns false, with the session offline and every row still pending, when the API can't be reached.
    suspend fun syncAllEntitiesThenNew(userName: String, terminalId: String, lokasi: String, pushToApi: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            runCatching {
                if (pushToApi) {
                    val who = listOf("user" to userName, "terminal" to terminalId, "lokasi" to lokasi)
                        .joinToString("") { (k, v) -> "&$k=" + URLEncoder.encode(v, Charsets.UTF_8) }
                    for (table in tables) {
                        // rowid is read with each row so that the update below marks exactly the
                        // rows sent, even if other rows are written in the meantime.
                        val rows = Db.query("SELECT rowid AS _rowid, * FROM $table WHERE synced = 0")
                        if (rows.isEmpty()) continue
                        // _rowid is removed so that only the table's own columns reach the API.
                        call("/push?table=$table$who", rows.joinToString("\n") { json(it - "_rowid") })
                        Db.update("UPDATE $table SET synced = 1 WHERE rowid IN (${rows.joinToString { "?" }})", *rows.map { it["_rowid"] }.toTypedArray())
                    }
                }
                // Messages are fetched after the highest local id, so each one is downloaded once,
                // and INSERT OR IGNORE skips an id that is already present.
                val after = Db.query("SELECT COALESCE(MAX(id), 0) AS n FROM pok_pesan").first().num("n").toLong()
                call("/messages?after=$after").lines().filter { it.isNotBlank() }.forEach { line ->
                    val (id, isi) = line.split("\t", limit = 2)
                    Db.update("INSERT OR IGNORE INTO pok_pesan (id, isi, status, tanggal, synced) VALUES (?, ?, 'NEW', ?, 1)", id.toLong(), isi, Db.now())
                }
                SessionManager.getInstance().online = true
            }.onFailure { SessionManager.getInstance().online = false }.isSuccess
        }

    /**
     * Numbers are written bare and null as null; everything else becomes a string with backslash,
     * quote and newline escaped.
     */
    private fun json(row: Row): String = row.entries.joinToString(",", "{", "}") { (k, v) ->
        "\"$k\":" + when (v) {
            null -> "null"
            is Number -> v.toString()
            else -> "\"" + v.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
        }
    }
}
