package aries.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Properties (settings files) whose values may be comma separated lists. */
public class SimpleProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public SimpleProperties() {
    }

    /**
     * The settings file entryName inside jarOrDirectory (a jar or a directory); empty when there is none
     * or it cannot be read.
     */
    public SimpleProperties(File jarOrDirectory, String entryName) {
        InputStream in = null;
        ZipFile zip = null;
        try {
            if (jarOrDirectory.isDirectory()) {
                File f = new File(jarOrDirectory, entryName);
                if (f.isFile()) {
                    in = new FileInputStream(f);
                }
            } else if (jarOrDirectory.isFile()) {
                zip = new ZipFile(jarOrDirectory);
                ZipEntry entry = zip.getEntry(entryName);
                if (entry != null) {
                    in = zip.getInputStream(entry);
                }
            }
            if (in != null) {
                load(in);
            }
        } catch (IOException e) {
            // no settings from there
        } finally {
            FileUtil.close(in);
            FileUtil.close(zip);
        }
    }

    /** Loads a settings file written in the given character encoding (UTF-8 when none is given). */
    public synchronized void load(InputStream in, String encodingOrNull) throws IOException {
        String encoding = encodingOrNull == null || encodingOrNull.trim().length() == 0 ? "UTF-8" : encodingOrNull.trim();
        load(new InputStreamReader(in, encoding));
    }

    /** Adds (and replaces with) all the entries of the other. */
    public synchronized void addAll(Map<?, ?> other) {
        putAll(other);
    }

    /** The comma separated items of the value, trimmed; none when there is no value. */
    public String[] getPropertyList(String key) {
        String value = getProperty(key);
        if (value == null) {
            return new String[0];
        }
        String[] items = StringUtils.token(value, ",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }
}
