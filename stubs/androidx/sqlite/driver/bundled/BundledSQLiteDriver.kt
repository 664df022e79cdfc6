// Stand-in: androidx.sqlite:sqlite-bundled-jvm is not served here, so this replacement
// BundledSQLiteDriver hands every connection on to org.xerial:sqlite-jdbc.
package androidx.sqlite.driver.bundled

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteDriver
import androidx.sqlite.SQLiteException
import androidx.sqlite.SQLiteStatement
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.sql.Types

/** Opens SQLite database files through sqlite-jdbc. */
class BundledSQLiteDriver : SQLiteDriver {
    override fun open(fileName: String): SQLiteConnection =
        JdbcConnection(wrap { DriverManager.getConnection("jdbc:sqlite:$fileName") })
}

private inline fun <T> wrap(block: () -> T): T =
    try { block() } catch (e: SQLException) { throw SQLiteException(e.message ?: e.toString()) }

private class JdbcConnection(val jdbc: Connection) : SQLiteConnection {
    /** Set by BEGIN, cleared by COMMIT, END and ROLLBACK (not ROLLBACK TO a savepoint). */
    var inTx = false

    override fun inTransaction(): Boolean = inTx

    override fun prepare(sql: String): SQLiteStatement = JdbcStatement(this, sql, wrap { jdbc.prepareStatement(sql) })

    override fun close() = wrap { jdbc.close() }
}

private class JdbcStatement(val conn: JdbcConnection, val sql: String, val ps: PreparedStatement) : SQLiteStatement {
    private var rs: ResultSet? = null
    private var ran = false

    override fun bindBlob(index: Int, value: ByteArray) = wrap { ps.setBytes(index, value) }
    override fun bindDouble(index: Int, value: Double) = wrap { ps.setDouble(index, value) }
    override fun bindLong(index: Int, value: Long) = wrap { ps.setLong(index, value) }
    override fun bindText(index: Int, value: String) = wrap { ps.setString(index, value) }
    override fun bindNull(index: Int) = wrap { ps.setNull(index, Types.NULL) }

    private fun row(): ResultSet = rs ?: throw SQLiteException("no row")
    override fun getBlob(index: Int): ByteArray = wrap { row().getBytes(index + 1) ?: ByteArray(0) }
    override fun getDouble(index: Int): Double = wrap { row().getDouble(index + 1) }
    override fun getLong(index: Int): Long = wrap { row().getLong(index + 1) }
    override fun getText(index: Int): String = wrap { row().getString(index + 1) ?: "" }
    override fun isNull(index: Int): Boolean = wrap { row().getObject(index + 1) == null }

    // Room asks for column names after binding and before the first step, so they run the statement.
    override fun getColumnCount(): Int = wrap { run(); rs?.metaData?.columnCount ?: 0 }
    override fun getColumnName(index: Int): String = wrap { run(); row().metaData.getColumnLabel(index + 1) }

    override fun getColumnType(index: Int): Int = when (val v = wrap { row().getObject(index + 1) }) {
        null -> 5
        is Int, is Long, is Short, is Byte -> 1
        is Float, is Double -> 2
        is ByteArray -> 4
        else -> if (v is Number) 2 else 3
    }

    override fun step(): Boolean = wrap {
        run()
        rs?.next() ?: false
    }

    private fun run() {
        if (ran) return
        ran = true
        rs = if (ps.execute()) ps.resultSet else null
        track()
    }

    /**
     * inTransaction here follows only the text of the statements run, so a transaction begun
     * another way, such as a SAVEPOINT outside one, is not seen. The bundled SQLite driver instead
     * reports whatever transaction the connection actually has open.
     */
    private fun track() {
        val head = sql.trimStart().uppercase()
        when {
            head.startsWith("BEGIN") -> conn.inTx = true
            head.startsWith("COMMIT") || head.startsWith("END") -> conn.inTx = false
            head.startsWith("ROLLBACK") && !head.startsWith("ROLLBACK TO") -> conn.inTx = false
        }
    }

    override fun reset() = wrap {
        rs?.close()
        rs = null
        ran = false
    }

    override fun clearBindings() = wrap { ps.clearParameters() }

    override fun close() = wrap {
        rs?.close()
        ps.close()
    }
}
