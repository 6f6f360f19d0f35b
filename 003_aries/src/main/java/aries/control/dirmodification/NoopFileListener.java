package aries.control.dirmodification;

import aries.control.util.FileListener;

import java.io.File;

public class NoopFileListener implements FileListener {

    private static FileListener INSTANCE;

    public static FileListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NoopFileListener();
        }
        return INSTANCE;
    }

    @Override
    public void visit(File file) {
    }

}
