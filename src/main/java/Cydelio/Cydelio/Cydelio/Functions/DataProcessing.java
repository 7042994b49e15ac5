/*
 * Copies a resource packed inside the plugin jar out to a file on disk, and reports success as a
 * boolean instead of throwing.
 */
package Cydelio.Cydelio.Cydelio.Functions;

import Cydelio.Cydelio.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DataProcessing {

    /**
     * Returns false when the parent folders cannot be made, the resource is absent, or the copy
     * fails; an existing target file is overwritten.
     */
    public static boolean CopyFileFromJar(String fromPath, File toPath) {
        try {
            if (!toPath.getParentFile().exists()) {
                if (!toPath.getParentFile().mkdirs()) {
                    return false;
                }
            }
            // The lookup goes through Main.class, so a path starting with "/" is read from the jar
            // root; any other path is read relative to Main's package.
            try (InputStream inputStream = Main.class.getResourceAsStream(fromPath)) {
                if (inputStream == null) {
                    return false;
                }
                Files.copy(inputStream, toPath.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
