package app.util.model;

public interface ProgressListener {
    void start();

    void stop();

    /**
     * Takes the stage name first and an integer progress second.
     */
    void report(String stage, int progress);
}
