/*
 * Fixed default settings for a MyID SDK capture: production build, auth entry, resident type,
 * Uzbek locale, a circular shape on the front camera, organization details, the passport document
 * type, and an empty result and exception. Every value is a static created once when the class
 * loads, so every caller gets the same instance.
 */
package app.locale;

import java.util.Locale;

import app.myid.document.DocumentType;
import uz.myid.android.sdk.R;
import uz.myid.android.sdk.capture.MyIdException;
import uz.myid.android.sdk.capture.MyIdResult;
import uz.myid.android.sdk.capture.model.MyIdBuildMode;
import uz.myid.android.sdk.capture.model.MyIdCameraSelector;
import uz.myid.android.sdk.capture.model.MyIdCameraShape;
import uz.myid.android.sdk.capture.model.MyIdEntryType;
import uz.myid.android.sdk.capture.model.MyIdOrganizationDetails;
import uz.myid.android.sdk.capture.model.MyIdResidentType;

public final class MyIdDefaults {
    public static final MyIdDefaults INSTANCE = new MyIdDefaults();
    public static final MyIdBuildMode buildMode = MyIdBuildMode.PRODUCTION;
    public static final MyIdEntryType entryType = MyIdEntryType.AUTH;
    public static final MyIdResidentType residentType = MyIdResidentType.RESIDENT;
    public static final Locale locale = new Locale("uz");
    public static final MyIdCameraShape cameraShape = MyIdCameraShape.CIRCLE;
    public static final MyIdCameraSelector cameraSelector = MyIdCameraSelector.FRONT_CAMERA;

    /**
     * Organization details pair this identifier string with the bundled logo drawable.
     */
    public static final MyIdOrganizationDetails organizationDetails = new MyIdOrganizationDetails("900000000",
            R.drawable.myid_logo);

    /**
     * Document type, empty result and empty exception have no getters, so callers read these
     * static fields directly.
     */
    public static final DocumentType documentType = DocumentType.PASSPORT;

    public static final MyIdResult emptyResult = new MyIdResult();

    public static final MyIdException emptyException = new MyIdException();

    /**
     * Each getter returns its static field unchanged, which lets code call them through INSTANCE.
     */
    public final MyIdBuildMode getBuildMode() {
        return buildMode;
    }

    public final MyIdEntryType getEntryType() {
        return entryType;
    }

    public final MyIdResidentType getResidentType() {
        return residentType;
    }

    public final Locale getLocale() {
        return locale;
    }

    public final MyIdCameraShape getCameraShape() {
        return cameraShape;
    }

    public final MyIdCameraSelector getCameraSelector() {
        return cameraSelector;
    }

    public final MyIdOrganizationDetails getOrganizationDetails() {
        return organizationDetails;
    }
}
