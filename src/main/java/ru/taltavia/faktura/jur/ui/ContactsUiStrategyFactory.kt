package ru.taltavia.faktura.jur.ui

object ContactsUiStrategyFactory
