package ru.taltavia.faktura.chat

class `R$drawable`
