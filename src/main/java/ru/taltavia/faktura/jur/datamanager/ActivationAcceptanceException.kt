package ru.taltavia.faktura.jur.datamanager

/**
 * @property messageId идентификатор сообщения
 */
class ActivationAcceptanceException(val messageId: Int) : Exception()
