package ru.taltavia.faktura.jur.ui;

/**
 * A screen that handles the Back key itself.
 */
public interface BackInterface {

    /** @return true when the screen has handled Back, false to let the activity go back. */
    boolean customBackBehaviour();
}
