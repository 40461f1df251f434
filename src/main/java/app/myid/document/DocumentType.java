package app.myid.document;

/**
 * Three document kinds; MyIdConfig2 fixes PASSPORT as its type.
 */
public enum DocumentType {
    ID_CARD,
    PASSPORT,
    DRIVER_LICENSE;
}
