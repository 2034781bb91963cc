package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

public enum ScoreStatus {
    GOOD(0, R.drawable.ic_white_label, R.drawable.ic_white_label_bg, R.drawable.ic_green_dot, R.string.aml_title_valid, "white"),
    NORMAL(20, R.drawable.ic_white_label, R.drawable.ic_white_label_bg, R.drawable.ic_green_dot, R.string.aml_title_normal, "green"),
    WARNING(40, R.drawable.ic_attention, R.drawable.ic_attention_bg, R.drawable.ic_orange_dot, R.string.aml_title_warning, "orange"),
    CRITICAL(70, R.drawable.ic_critical, R.drawable.ic_critical_bg, R.drawable.ic_red_dot, R.string.aml_title_restrictions, "red");

    public int dashboardIcon;
    public int iconBackground;
    public int from;
    public int spinnerIcon;
    public int text;
    public String name;

    /**
     * Уровни бальности
     *
     * @param from     нижняя граница уровня бальности
     * @param dashboard иконка на дашборде
     * @param bg       эмблема на дашборде
     * @param spinner  точка в спиннере
     * @param text     заголовок для попапа
     * @param name     имя для дашборда
     */
    ScoreStatus(int from, int dashboard, int bg, int spinner, int text, String name) {
        this.from = from;
        this.dashboardIcon = dashboard;
        this.iconBackground = bg;
        this.spinnerIcon = spinner;
        this.text = text;
        this.name = name;
    }

    /**
     * Checks run from the highest bound down, and each bound is exclusive. For example, 70 gives
     * WARNING, 71 gives CRITICAL, 20 gives GOOD and 21 gives NORMAL. Zero or negative scores give
     * GOOD, so GOOD's bound is never compared.
     */
    public static ScoreStatus forScore(int score) {
        if (score > CRITICAL.from) {
            return CRITICAL;
        } else if (score > WARNING.from) {
            return WARNING;
        } else if (score > NORMAL.from) {
            return NORMAL;
        } else {
            return GOOD;
        }
    }
}
