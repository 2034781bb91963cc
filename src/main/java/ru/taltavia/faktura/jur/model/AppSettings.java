package ru.taltavia.faktura.jur.model;

/**
 * The app's settings from the login answer (mobileApplicationSettings): whether the feedback
 * request is on, and after how many payment actions it opens.
 */
public class AppSettings {
    private boolean enabled;
    private int actionCount;

    public boolean isEnabled() {
        return enabled;
    }

    public int getActionCount() {
        return actionCount;
    }
}
