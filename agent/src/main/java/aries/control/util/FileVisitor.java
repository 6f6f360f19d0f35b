/*
 * Callback that receives one File per visit call.
 */
package aries.control.util;

import java.io.File;

public interface FileVisitor {
    void visit(File f);
}
