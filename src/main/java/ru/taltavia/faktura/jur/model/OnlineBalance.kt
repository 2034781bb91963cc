/*
 * Abstract base with no members; NoBalance is one subtype of it.
 */
package ru.taltavia.faktura.jur.model

abstract class OnlineBalance
