/*
 * Names the audio playback events for Jumbo. The AUDIO_EVENT_* values name the play, pause,
 * resume, stop, seek and failed-play events. AUDIO_MEDIA_OBJECT_PREP_EXCEPTION names one more
 * event. The lowercase strings are metadata keys, such as playback time, length, message id and
 * file path.
 */
package com.zomato.chatsdk.chatuikit.helpers

const val JUMBO_AUDIO_EVENT_PLAY = "AUDIO_EVENT_PLAY"
const val JUMBO_AUDIO_EVENT_PAUSE = "AUDIO_EVENT_PAUSE"
const val JUMBO_AUDIO_EVENT_RESUME = "AUDIO_EVENT_RESUME"
const val JUMBO_AUDIO_EVENT_STOP = "AUDIO_EVENT_STOP"
const val JUMBO_AUDIO_EVENT_SEEK = "AUDIO_EVENT_SEEK"
const val JUMBO_AUDIO_EVENT_PLAY_FAILED = "AUDIO_EVENT_PLAY_FAILED"
const val JUMBO_AUDIO_EVENT_META_PLAYBACK_TIME = "playback_time"
const val JUMBO_AUDIO_EVENT_META_MEDIA_LENGTH = "playback_length"
const val JUMBO_AUDIO_EVENT_META_INTERNAL_MESSAGE_ID = "internal_message_id"
const val JUMBO_AUDIO_EVENT_META_MEDIA_PLAYER = "mp"
const val JUMBO_AUDIO_EVENT_META_WHAT = "what"
const val JUMBO_AUDIO_EVENT_META_EXTRA = "extra"
const val JUMBO_AUDIO_MEDIA_OBJECT_PREP_EXCEPTION = "AUDIO_MEDIA_OBJECT_PREP_EXCEPTION"
const val JUMBO_AUDIO_FILE_PATH = "file_path"
