package app.myid.document;

/**
 * Three document kinds; MyIdDefaults fixes PASSPORT as its type.
 */
public enum DocumentType {
    ID_CARD,
    PASSPORT,
    DRIVER_LICENSE;
}
