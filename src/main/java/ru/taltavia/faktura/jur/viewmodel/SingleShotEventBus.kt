/*
 * Hands each posted value to one collector only, buffering values posted before anyone collects.
 */
package ru.taltavia.faktura.jur.viewmodel

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow

class SingleShotEventBus<T> {

    private val dataChannel = Channel<T>(Channel.BUFFERED)
    val data = dataChannel.receiveAsFlow()

    suspend fun post(data:T){
        dataChannel.send(data)
    }

}
