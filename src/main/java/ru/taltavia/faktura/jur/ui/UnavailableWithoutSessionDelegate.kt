/*
 * Answers false when asked whether something is available without a session.
 */
package ru.taltavia.faktura.jur.ui

import ru.taltavia.faktura.network.AbstractSession

class UnavailableWithoutSessionDelegate : AbstractSession.AvailableHost {
    override fun availableWithoutSession(): Boolean {
        return false
    }
}
