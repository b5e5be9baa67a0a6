/*
 * Wraps a single SQLite connection, opened lazily, that every query, update and transaction goes
 * through, all synchronized on Db. Opening the connection runs the bundled schema script statement
 * by statement, then recounts the unsynced rows. Rows come back as maps keyed by column label and
 * are read with str and num. Writes outside a transaction refresh the unsynced count at once,
 * while a transaction refreshes it once at the end.
 */
package snr.keikopos.db

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

typealias Row = Map<String, Any?>

fun Row.str(column: String): String = this[column]?.toString() ?: ""

/**
 * Tries a Number first, then parses the text, then falls back to 0.0; e.g. "12.5" gives 12.5,
 * while null or "abc" gives 0.0.
 */
fun Row.num(column: String): Double = (this[column] as? Number)?.toDouble() ?: str(column).toDoubleOrNull() ?: 0.0

// The SQLite database in the data folder (system property keikopos.home, default ~/.keikopos).
object Db {
    private var connection: Connection? = null

    val home: File
        get() = File(System.getProperty("keikopos.home") ?: "${System.getProperty("user.home")}/.keikopos").apply { mkdirs() }

    fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    fun today(): String = LocalDate.now().toString()

    @Synchronized
    fun connection(): Connection = connection ?: DriverManager.getConnection("jdbc:sqlite:${File(home, "keikopos.db")}").also { c ->
        connection = c
        val script = Db::class.java.getResource("/db/schema.sql")!!.readText()
        // The script is split at every ';', so each piece must be one complete statement.
        c.createStatement().use { st -> script.split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { st.executeUpdate(it) } }
        // The connection field is assigned before this call, so the refresh's own query reuses the
        // connection instead of opening another.
        RepositoryHelper.syncRepository.refresh()
    }

    // Closes the database; the next call opens the one in the current data folder.
    @Synchronized
    fun close() {
        connection?.close()
        connection = null
    }

    @Synchronized
    fun query(sql: String, vararg args: Any?): List<Row> = connection().prepareStatement(sql).use { ps ->
        args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
        ps.executeQuery().use { rs ->
            val meta = rs.metaData
            buildList { while (rs.next()) add((1..meta.columnCount).associate { meta.getColumnLabel(it) to rs.getObject(it) }) }
        }
    }

    @Synchronized
    fun update(sql: String, vararg args: Any?): Int = connection().prepareStatement(sql).use { ps ->
        args.forEachIndexed { i, a -> ps.setObject(i + 1, a) }
        ps.executeUpdate()
    }.also { if (connection!!.autoCommit) RepositoryHelper.syncRepository.refresh() }

    // Runs the block as one transaction: every write lands, or none.
    @Synchronized
    fun <T> transaction(block: () -> T): T {
        val c = connection()
        c.autoCommit = false
        try {
            return block().also { c.commit() }
        } catch (e: Exception) {
            c.rollback()
            throw e
        } finally {
            c.autoCommit = true
            RepositoryHelper.syncRepository.refresh()
        }
    }
}
