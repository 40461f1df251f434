package app.util.model;

public interface PairListener {
    /**
     * Takes a scanned document's PINFL first and its birth date second.
     */
    void accept(String pinfl, String dob);
}
