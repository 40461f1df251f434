package app.util.model;

public interface ProgressListener {
    void start();

    void stop();

    /**
     * Takes the guidance text first and the detection step second.
     */
    void report(String message, int level);
}
