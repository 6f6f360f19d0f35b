/*
 * Runs H2's command-line tools from code: file archive backup and restore use Backup and Restore,
 * and SQL script export and import use Script and RunScript. Each public method builds its
 * argument array with one of two private builders and spreads it into runTool. The script pair
 * shares one builder, so export and import always pass the same URL, user, password and zip
 * compression options.
 */
package com.aries.view.util

import org.h2.tools.Backup
import org.h2.tools.Restore
import org.h2.tools.RunScript
import org.h2.tools.Script

object H2DatabaseUtil {
    private fun createFileArgs(dir: String, file: String, quiet: Boolean): Array<String> {
        val args: MutableList<String> = ArrayList<String>().apply {
            add("-dir")
            add(dir)
            add("-file")
            add(file)
            // When quiet is false the flag is left out, so the tool keeps its normal output.
            if (quiet) {
                add("-quiet")
            }
        }

        return args.toTypedArray()
    }

    private fun createScriptArgs(url: String, script: String, user: String, password: String): Array<String> {
        val args: MutableList<String> = ArrayList<String>().apply {
            add("-url")
            add(url)
            add("-user")
            add(user)
            add("-script")
            add(script)
            // An empty password, which is the default, leaves out the -password pair entirely.
            if (password != "") {
                add("-password")
                add(password)
            }
            // The two tokens after -options, compression and zip, are passed identically to both
            // Script and RunScript.
            add("-options")
            add("compression")
            add("zip")
        }

        return args.toTypedArray()
    }

    fun backupFile(dir: String,
                   file: String = "backup.zip",
                   quiet: Boolean = false
    ) {
        val backup = Backup()
        // The spread operator turns the Array into runTool's vararg parameters.
        backup.runTool(*createFileArgs(dir, file, quiet))
    }

    fun restoreFile(
            dir: String,
            file: String = "backup.zip",
            quiet: Boolean = false
    ) {
        val restore = Restore()
        restore.runTool(*createFileArgs(dir, file, quiet))
    }

    fun backupScript(
            url: String,
            script: String = "script.zip",
            user: String = "sa",
            password: String = ""
    ) {
        val backup = Script()
        backup.runTool(*createScriptArgs(url, script, user, password))
    }

    fun restoreScript(
            url: String,
            script: String = "script.zip",
            user: String = "sa",
            password: String = ""
    ) {
        val restore = RunScript()
        restore.runTool(*createScriptArgs(url, script, user, password))
    }
}
