package aries.control.deploy.trace;

import java.io.File;

/**
 * Same contract as java.io.FileFilter. A tracer needs every filter to accept a file.
 */
public interface FileFilter2 {
    /**
     * Tests whether or not the specified abstract pathname should be
     * included in a pathname list.
     *
     * @param  pathname  The abstract pathname to be tested
     * @return  <code>true</code> if and only if <code>pathname</code>
     *          should be included
     */
    boolean accept(File pathname);
}
