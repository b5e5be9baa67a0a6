/*
 * Gives each table the same generic read, upsert and delete by its key column, wrapping each row
 * into the caller's type; nextNo builds running document numbers from a prefix.
 */
package snr.keikopos.db

// One table read and written by column name; every write marks its row unsynced.
open class Repository<T>(val table: String, val key: String, private val wrap: (Row) -> T) {
    fun rows(where: String = "1 = 1", vararg args: Any?): List<Row> =
        Db.query("SELECT * FROM $table WHERE $where ORDER BY $key", *args)

    fun findAll(): List<T> = rows().map(wrap)

    fun find(id: Any?): T? = rows("$key = ?", id).firstOrNull()?.let(wrap)

    fun save(row: Row): Int {
        // INSERT OR REPLACE replaces a row with the same key whole, so columns missing from the
        // map take their defaults rather than their old values.
        val columns = row.keys.filter { it != "synced" }
        return Db.update(
            "INSERT OR REPLACE INTO $table (${columns.joinToString()}, synced) VALUES (${columns.joinToString { "?" }}, 0)",
            *columns.map { row[it] }.toTypedArray()
        )
    }

    fun delete(id: Any?): Int = Db.update("DELETE FROM $table WHERE $key = ?", id)
}

fun table(name: String, key: String = "kode") = Repository(name, key) { it }

// One past the highest number of the prefix, so numbers never repeat.
fun nextNo(table: String, key: String, prefix: String): String {
    val n = Db.query("SELECT COALESCE(MAX(CAST(substr($key, ?) AS INTEGER)), 0) + 1 AS n FROM $table WHERE $key LIKE ?", prefix.length + 1, "$prefix%")
    // E.g. prefix RJ with RJ00007 as the highest gives n = 8 and RJ00008; when nothing matches the
    // prefix, the result is RJ00001.
    return "%s%05d".format(prefix, n.first().num("n").toLong())
}
