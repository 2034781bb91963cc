package ru.taltavia.faktura.jur.platform_services.maps;

import java.util.ArrayList;

/**
 * Интерфейс для слушателей нажатий на объекты карты
 */
public interface OnMapObjectClickListener {
    void onMapObjectsClick(ArrayList<InputPoint> points);
}
