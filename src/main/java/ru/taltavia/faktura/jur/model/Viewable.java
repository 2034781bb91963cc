package ru.taltavia.faktura.jur.model;

/**
 * Интерфейс, имплементирующий функциональность свойства просмотренности
 */
public interface Viewable {

    /**
     * true, если объект был просмотрен.
     */
    boolean isViewed();

    /**
     * Отметить объект, как просмотренный.
     */
    void setViewed();

}
