/*
 * Shared visitor that accepts every file it is given; its one instance is created on the first
 * getInstance call.
 */
package aries.control.dirmodification;

import java.io.File;

public class AcceptingFileVisitor implements FileVisitor {

    private static FileVisitor INSTANCE;

    public static FileVisitor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AcceptingFileVisitor();
        }
        return INSTANCE;
    }

    @Override
    public boolean visit(File file, long timestamp) {
        return true;
    }

}
