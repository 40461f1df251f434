/*
 * Four extraction choices: whole string, prefix, capacity or extracted-value capacity.
 */
package app.mrz.extract;

public enum ExtractionMode {
    WHOLE_STRING,
    PREFIX,
    CAPACITY,
    EXTRACTED_VALUE_CAPACITY;
}
