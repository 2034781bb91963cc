/*
 * Online balance variant that holds the balance only as a string.
 */
package ru.taltavia.faktura.jur.model

class SumBalance(val balance: String) : OnlineBalance()
