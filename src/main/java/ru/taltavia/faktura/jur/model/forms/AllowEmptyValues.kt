package ru.taltavia.faktura.jur.model.forms

/**
 * @param emptyText текст, который покажется пользователю в виде альтерзначения
 */
class AllowEmptyValues(
    val emptyText: Int,
    val addEmptyValueManually: Boolean,
) : AccountsControlValuesMode()
