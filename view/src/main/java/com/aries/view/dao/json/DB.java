package com.aries.view.dao.json;

import com.aries.view.config.ConfigValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Base for JSON-backed objects that persist themselves as a UTF-8 file named after their db name.
 * save writes the subclass's toString() text, and load reads the file back and passes the text to
 * createObject, which each subclass uses to rebuild its state.
 */
abstract public class DB {
    protected String db = "";

    abstract void createObject(String json);

    public abstract String getJson();

    public DB() {
    }

    public DB(String db) { setDB(db); }

    public void setDB(String db) { this.db = db; }

    public String path() {
        String db_path = ConfigValue.db_path;
        // Without a configured db_path the files go under this class's classpath directory; db
        // users gives <db_path>/json/users.json.
        if (db_path == null) db_path = DB.class.getResource(".").getPath();
        return db_path + "/json/" +db+ ".json";
    }

    public void delete() {
        File file = new File(path());
        if (file.exists())
            file.delete();
    }

    public void save() throws IOException {
        // Collection and Model return two-space-indented JSON here.
        String content = toString();
        File file = new File(path());
        if (!file.exists()) {
            File parent = new File(file.getParent());
            // Parent directories are made first because createNewFile fails when they are missing.
            parent.mkdirs();
            file.createNewFile();
        }

        try (BufferedWriter out = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file.getPath()), StandardCharsets.UTF_8))
             )
        {
            out.write(content);
        }
    }

    public void load() {
        String content = "";
        try {
            File file = new File(path());
            if (!file.exists()) {
                // A missing file is first written from the current, usually empty, state.
                save();
            }

            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(path()), StandardCharsets.UTF_8))
                    )
            {
                StringBuilder sb = new StringBuilder();
                String str;
                while ((str = br.readLine()) != null) {
                    // Line breaks become CRLF, which JSON parsing ignores.
                    sb.append(str).append("\r\n");
                }
                content = sb.toString();
            }
        } catch (IOException e) {
            // The finally block still runs, so a read failure passes empty text to createObject.
            return;
        } finally {
            createObject(content);
        }
    }
}
