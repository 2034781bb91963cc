package ru.taltavia.faktura.jur.platform_services.maps;

/**
 * Интерфейс для слушателей нажатий на объекты карты
 */
public interface OnMapObjectClickListener {
}
