package app.util.model;

public interface PairListener {
    /**
     * Progress comes first and stage second, the reverse of ProgressListener.report.
     */
    void accept(String progress, String stage);
}
