package com.dalnolin.fitkit.datastore

import android.annotation.SuppressLint
import android.content.Context
import android.speech.tts.TextToSpeech
import com.vallelia.ropeskipping.R

/**
 * Spoken prompts of a skipping session, through Android's TextToSpeech. The app hands it its
 * context at start (init); the speech engine is made on first use.
 */
class VoiceSpeaker private constructor(private val context: Context) {

    private val tts = TextToSpeech(context) {}

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        @SuppressLint("StaticFieldLeak")
        private var instance: VoiceSpeaker? = null

        @JvmStatic
        fun init(context: Context) {
            appContext = context.applicationContext
        }

        @JvmStatic
        fun getInstance(): VoiceSpeaker =
            instance ?: VoiceSpeaker(appContext!!).also { instance = it }
    }

    /** The primary voice speaks at normal pitch, the other one higher. */
    fun setPrimaryVoice(primary: Boolean) {
        tts.setPitch(if (primary) 1.0f else 1.6f)
    }

    fun speakSkipping() = speak(context.getString(R.string.voice_skipping))

    fun speakSkippingCount() = speak(context.getString(R.string.voice_skipping_count))

    fun speakHalfTime() = speak(context.getString(R.string.voice_half_time))

    fun speakLastTenSeconds() = speak(context.getString(R.string.voice_last_ten_seconds))

    fun speakNumber(number: Int) = speak(number.toString())

    private fun speak(text: String) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
    }
}
