/*
 * Fixed camera frame sizes, 480 by 640 with the sides swapped for landscape, and the one required
 * camera permission.
 */
package app.camera;

import android.Manifest;
import android.util.Size;

public final class CameraConstants {
    public static final Size portraitSize = new Size(480, 640);
    public static final Size landscapeSize = new Size(640, 480);
    public static final String[] requiredPermissions = {Manifest.permission.CAMERA};
}
