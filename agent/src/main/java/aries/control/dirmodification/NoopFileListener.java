/*
 * Shared visitor for the util FileVisitor interface whose visit ignores every file; its one
 * instance is created on the first getInstance call.
 */
package aries.control.dirmodification;

import aries.control.util.FileVisitor;

import java.io.File;

public class NoopFileListener implements FileVisitor {

    private static FileVisitor INSTANCE;

    public static FileVisitor getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NoopFileListener();
        }
        return INSTANCE;
    }

    @Override
    public void visit(File file) {
    }

}
