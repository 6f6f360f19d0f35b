package aries.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtil {

    private FileUtil() {
    }

    /** Closes quietly; null is allowed. */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /** Makes the directory and its parents when missing. */
    public static boolean ensureDirectoryExist(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Reads the stream to its end; the stream is not closed. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes the file anew; false when it cannot be written. */
    public static boolean save(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** Copies srcDir/fileName to destDir/fileName (making destDir); an existing target is kept unless overwrite. */
    public static void copy(String srcDir, String destDir, String fileName, boolean overwrite) throws IOException {
        File target = new File(destDir, fileName);
        if (target.exists() && !overwrite) {
            return;
        }
        ensureDirectoryExist(destDir);
        FileInputStream in = new FileInputStream(new File(srcDir, fileName));
        try {
            if (!save(target.getPath(), readAll(in))) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            close(in);
        }
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }

    public static String replaceWindowsSeparator(String path) {
        return path == null ? null : path.replace('\\', '/');
    }

    /** The last megaBytes MB of the file (all of it when smaller); null when it is not a readable file. */
    public static byte[] readFromEndOfFileByLimitedMegaByte(File file, int megaBytes) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long length = raf.length();
            int size = (int) Math.min(length, megaBytes * 1024L * 1024L);
            byte[] b = new byte[size];
            raf.seek(length - size);
            raf.readFully(b);
            return b;
        } finally {
            close(raf);
        }
    }
}
