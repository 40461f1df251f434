/*
 * Contract for analyzing camera ImageProxy frames, plus a clear method.
 */
package app.util.model;

import androidx.camera.core.ImageProxy;

public interface ImageAnalyzer {
    void analyze(ImageProxy image);

    void clear();
}
