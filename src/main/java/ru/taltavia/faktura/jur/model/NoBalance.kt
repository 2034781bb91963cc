/*
 * Declares one shared OnlineBalance singleton; every use is the same instance.
 */
package ru.taltavia.faktura.jur.model

object NoBalance : OnlineBalance()
