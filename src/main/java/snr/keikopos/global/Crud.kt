/*
 * Provides generic form and table building blocks and the CrudScreen assembled from them.
 * FormState keeps field values as strings keyed by field name. FormFields draws one input per
 * field and writes each edit back into that map, and toRow turns the strings into a Row for a
 * Repository. CrudScreen lists repository.rows() in a DataTable, and clicking a row loads it into
 * the form and enables Hapus. Simpan checks the required fields and saves, and every save, delete
 * or Baru reloads the rows and empties the form.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.Repository
import snr.keikopos.db.Row
import snr.keikopos.db.str
import java.text.NumberFormat
import java.util.Locale

// One input of a form: a text, a number, or one of the given options.
data class Field(val name: String, val label: String, val options: List<String>? = null, val numeric: Boolean = false)

/**
 * Formats with the Indonesian locale, so 50000.0 becomes 50.000 and 1500.5 becomes 1.500,5; no
 * currency sign is added.
 */
fun rupiah(value: Double): String = NumberFormat.getNumberInstance(Locale.forLanguageTag("id-ID")).format(value)

@Composable
fun TitleBar(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Kembali") }
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        actions()
    }
}

@Composable
fun FieldInput(field: Field, value: String, onChange: (String) -> Unit, modifier: Modifier = Modifier.width(200.dp)) {
    // A field without options is a free text box. Numeric fields are typed as text too and
    // converted only in toRow.
    if (field.options == null) {
        OutlinedTextField(value, onChange, modifier, label = { Text(field.label) }, singleLine = true)
        return
    }
    // Each input keeps its own open flag. Picking an option passes it through onChange and closes
    // the menu.
    var open by remember { mutableStateOf(false) }
    Box(modifier.padding(top = 8.dp)) {
        // An empty value is shown as "-", so an unchosen Level field reads "Level: -".
        OutlinedButton(onClick = { open = true }) { Text("${field.label}: ${value.ifBlank { "-" }}") }
        DropdownMenu(open, onDismissRequest = { open = false }) {
            field.options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onChange(option); open = false })
            }
        }
    }
}

// The form's values by field name, as typed.
class FormState(val fields: List<Field>) {
    /**
     * Edits go straight into this map, and get turns a missing name into an empty string.
     */
    val values = mutableStateMapOf<String, String>()
    operator fun get(name: String) = values[name].orEmpty()
    fun load(row: Row?) {
        // load(null) empties every field. A row fills each field from the column of the same name
        // and drops a trailing .0, so 5.0 shows as 5 while 5.5 stays 5.5.
        values.clear()
        row?.let { r -> fields.forEach { values[it.name] = r.str(it.name).removeSuffix(".0") } }
    }
    /**
     * Numeric fields become a Double, with blank or unparsable text as 0.0, and other fields
     * become trimmed strings. For example, " Beras " becomes "Beras" and qty "abc" becomes 0.0.
     * Every field is present in the Row even if it was never typed.
     */
    fun toRow(): Row = fields.associate { f -> f.name to if (f.numeric) this[f.name].toDoubleOrNull() ?: 0.0 else this[f.name].trim() }
}

@Composable
fun FormFields(form: FormState) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each edit writes straight into values, and the input recomposes with the new text.
        form.fields.forEach { f -> FieldInput(f, form[f.name], { form.values[f.name] = it }) }
    }
}

@Composable
fun DataTable(headers: List<String>, rows: List<List<String>>, modifier: Modifier = Modifier, onRowClick: ((Int) -> Unit)? = null) {
    Column(modifier) {
        Row(Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer).padding(6.dp)) {
            headers.forEach { Text(it, Modifier.weight(1f), fontWeight = FontWeight.Bold) }
        }
        LazyColumn {
            itemsIndexed(rows) { i, cells ->
                Row(Modifier.fillMaxWidth().then(if (onRowClick != null) Modifier.clickable { onRowClick(i) } else Modifier).padding(6.dp)) {
                    cells.forEach { Text(it, Modifier.weight(1f)) }
                }
                HorizontalDivider()
            }
        }
    }
}

// List, add, edit and delete the rows of one table; the fields marked required must not be empty.
@Composable
fun CrudScreen(
    title: String,
    repository: Repository<*>,
    fields: List<Field>,
    onBack: () -> Unit,
    required: List<String> = fields.take(2).map { it.name },
    extraColumns: List<Pair<String, (Row) -> String>> = emptyList(),
    actions: @Composable RowScope.() -> Unit = {},
    onSaved: (Row) -> Unit = {},
) {
    // The form and row list are remembered, so the repository is read on first composition and
    // afterwards only through reload.
    val form = remember { FormState(fields) }
    val rows = remember { mutableStateListOf<Row>().apply { addAll(repository.rows()) } }
    var editing by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    fun reload() {
        rows.clear()
        rows.addAll(repository.rows())
        form.load(null)
        editing = false
    }
    Column(Modifier.fillMaxSize().padding(8.dp)) {
        TitleBar(title, onBack, actions)
        FormFields(form)
        Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Blank required fields are named in one message joined by " dan ", for example "User
            // ID dan Password dan Level wajib diisi", and nothing is saved.
            Button(onClick = {
                val missing = fields.filter { it.name in required && form[it.name].isBlank() }
                if (missing.isNotEmpty()) {
                    message = missing.joinToString(" dan ") { it.label } + " wajib diisi"
                } else {
                    val row = form.toRow()
                    // The whole form row, key included, is handed to save. onSaved runs after the
                    // save and before the list is reloaded.
                    repository.save(row)
                    onSaved(row)
                    reload()
                    message = "Data disimpan"
                }
            }) { Text("Simpan") }
            OutlinedButton(onClick = { reload(); message = "" }) { Text("Baru") }
            // Hapus shows only after a row is picked, and it deletes by the form's current value
            // for repository.key.
            if (editing) {
                OutlinedButton(onClick = {
                    repository.delete(form[repository.key])
                    reload()
                    message = "Data dihapus"
                }) { Text("Hapus") }
            }
        }
        if (message.isNotEmpty()) Text(message, color = MaterialTheme.colorScheme.error)
        // Columns are the field labels followed by the extra columns. Cells show each field's raw
        // str, without the .0 trimming the form applies.
        DataTable(
            fields.map { it.label } + extraColumns.map { it.first },
            rows.map { r -> fields.map { r.str(it.name) } + extraColumns.map { it.second(r) } },
        ) { i ->
            form.load(rows[i])
            // A clicked row fills the form, enables Hapus and clears any earlier message.
            editing = true
            message = ""
        }
    }
}
