package ru.taltavia.faktura.jur.ui.fragment;

/**
 * DataDroidFragment для тех экранов, которые можно открыть до логина
 */
public abstract class BeforeLoginDataDroidFragment extends DataDroidFragment {

    /**
     * Screens of this type may be opened without a session, before login.
     */
    @Override
    public boolean availableWithoutSession() {
        return true;
    }
}
