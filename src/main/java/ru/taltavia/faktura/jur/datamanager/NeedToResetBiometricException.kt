/*
 * Exception with no message or fields; only its type carries information.
 */
package ru.taltavia.faktura.jur.datamanager

class NeedToResetBiometricException : Exception()
