/*
 * Appends rows to a UTF-8 CSV file, creating the file if it does not exist, and writes the header
 * line only when the file is empty before this call.
 */
package com.aries.view.export

import java.io.BufferedWriter
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import org.apache.commons.csv.CSVFormat
import org.apache.commons.csv.CSVPrinter

object CSVWriter {

    fun write(path: Path, header: List<String>, rows: List<List<Any?>>) {
        Files.newBufferedWriter(
            path,
            Charset.forName("UTF-8"),
            StandardOpenOption.APPEND,
            StandardOpenOption.CREATE
        ).use { writer ->
            BufferedWriter(writer).use { bufferedWriter ->
                CSVPrinter(bufferedWriter, CSVFormat.DEFAULT.let {
                    // The length is read after newBufferedWriter has opened or created the file,
                    // so a new file counts as empty and gets the header.
                    if (firstWriting(path)) it.withHeader(*header.toTypedArray()) else it
                }).use { printer ->
                    rows.forEach { printer.printRecord(it) }
                    printer.flush()
                }
            }
        }
    }

    private fun firstWriting(path: Path) = path.toFile().length() == 0L
}
