/*
 * Interface that tests whether a file is accepted and converts it to another file.
 */
package app.files;

import java.io.File;

public interface FileHandler {
    boolean accepts(File file);

    File convert(File file);
}
