/*
 * Marks an audio send request that holds no fields; toString reports both audioData and
 * sendMessageCommonData as null.
 */
package com.zomato.chatsdk.repositories.data

import java.io.Serializable

class SendAudioData : Serializable {

    override fun toString(): String {
        return "SendAudioData(audioData=null, sendMessageCommonData=null)"
    }

    // audioData is never set, so every instance shares one hash
    override fun hashCode(): Int {
        return 0
    }

    /**
     * Any two SendAudioData instances compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is SendAudioData
    }
}
