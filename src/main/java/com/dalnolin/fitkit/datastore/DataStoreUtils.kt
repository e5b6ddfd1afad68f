/*
 * Stores and reads single typed values in one Preferences DataStore named "dataStore_config",
 * using blocking calls keyed by string. The generic saveValue and readValue pick a typed helper
 * from the runtime type of the value passed in. Saves run a suspend edit helper inside
 * runBlocking. Reads take the first Preferences snapshot the data flow emits and return the stored
 * entry or the caller's default. Every public call therefore blocks the calling thread until
 * DataStore finishes its I/O.
 */
package com.dalnolin.fitkit.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * 数据存值存储
 */
object DataStoreUtils {

    // Migrates the old "config" SharedPreferences into this DataStore on first use
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(
        name = "dataStore_config",
        produceMigrations = { context ->
            listOf(
                SharedPreferencesMigration(
                    context, "config"
                )
            )
        }
    )

    /**
     * The extension property Context.dataStore compiles to a JVM getter getDataStore(Context), the
     * same signature as this function, so the JvmName rename avoids that platform declaration
     * clash.
     */
    @JvmName("dataStoreOf")
    private fun getDataStore(context: Context): DataStore<Preferences> {
        return context.dataStore
    }

    /**
     * edit applies the change in one atomic transaction and suspends until it is persisted; the
     * key's type is fixed by intPreferencesKey here, so the value must be read back with an Int
     * default.
     */
    private suspend fun saveSyncInt(context: Context, key: String, value: Int) {
        getDataStore(context).edit { settings ->
            settings[intPreferencesKey(key)] = value
        }
    }

    /**
     * Same transactional write as saveSyncInt, using a Float key.
     */
    private suspend fun saveSyncFloat(context: Context, key: String, value: Float) {
        getDataStore(context).edit { settings ->
            settings[floatPreferencesKey(key)] = value
        }
    }

    /**
     * Same transactional write as saveSyncInt, using a Double key.
     */
    private suspend fun saveSyncDouble(context: Context, key: String, value: Double) {
        getDataStore(context).edit { settings ->
            settings[doublePreferencesKey(key)] = value
        }
    }

    private suspend fun saveSyncBoolean(context: Context, key: String, value: Boolean) {
        getDataStore(context).edit { settings ->
            settings[booleanPreferencesKey(key)] = value
        }
    }

    /**
     * Same transactional write as saveSyncInt, using a String key.
     */
    private suspend fun saveSyncString(context: Context, key: String, value: String) {
        getDataStore(context).edit { settings ->
            settings[stringPreferencesKey(key)] = value
        }
    }

    private suspend fun saveSyncLong(context: Context, key: String, value: Long) {
        getDataStore(context).edit { settings ->
            settings[longPreferencesKey(key)] = value
        }
    }

    /**
     * Blocks until DataStore emits its current snapshot, then returns the stored Int or the
     * default; for example, an absent key with default 0 yields 0, while a stored 5 yields 5.
     */
    private fun readInt(context: Context, key: String, value: Int): Int {
        var resultValue = value
        runBlocking {
            getDataStore(context).data.first { settings ->
                val key = intPreferencesKey(key)
                val preferenceValue: Int? = settings[key]
                resultValue = preferenceValue ?: value
                // Returning true makes first accept the very first snapshot, so collection stops
                // right away rather than waiting for a later emission.
                true
            }
        }
        return resultValue
    }

    /**
     * Same first-snapshot read as readInt, for a Float key.
     */
    private fun readFloat(context: Context, key: String, value: Float): Float {
        var resultValue = value
        runBlocking {
            getDataStore(context).data.first { settings ->
                val key = floatPreferencesKey(key)
                val preferenceValue = settings[key]
                resultValue = preferenceValue ?: value
                true
            }
        }
        return resultValue
    }

    private fun readDouble(context: Context, key: String, value: Double): Double {
        var resultValue = value
        runBlocking {
            getDataStore(context).data.first { settings ->
                val key = doublePreferencesKey(key)
                val preferenceValue = settings[key]
                resultValue = preferenceValue ?: value
                true
            }
        }
        return resultValue
    }

    private fun readLong(context: Context, key: String, value: Long): Long {
        var resultValue = value
        runBlocking {
            getDataStore(context).data.first { settings ->
                val key = longPreferencesKey(key)
                val preferenceValue = settings[key]
                resultValue = preferenceValue ?: value
                true
            }
        }
        return resultValue
    }

    /**
     * Same first-snapshot read as readInt; an absent String key returns the default unchanged.
     */
    private fun readString(context: Context, key: String, value: String): String {
        var resultValue: String = value
        runBlocking {
            getDataStore(context).data.first { settings ->
                val key = stringPreferencesKey(key)
                val preferenceValue = settings[key]
                resultValue = preferenceValue ?: value
                true
            }
        }
        return resultValue
    }

    private fun readBoolean(context: Context, key: String, value: Boolean): Boolean {
        var resultValue = value
        runBlocking {
            getDataStore(context).data.first { settings ->
                val key = booleanPreferencesKey(key)
                val preferenceValue = settings[key]
                resultValue = preferenceValue ?: value
                true
            }
        }
        return resultValue
    }

    /**
     * The default's runtime type selects the key type, so readValue(context, "k", 0L) goes to
     * readLong and readValue(context, "k", 0) goes to readInt; the cast back to Value matches
     * because the result has the default's type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <Value> readValue(context: Context, key: String, value: Value): Value {
        return when (value) {
            is Int -> readInt(context, key, value) as Value
            is Float -> readFloat(context, key, value) as Value
            is Double -> readDouble(context, key, value) as Value
            is Boolean -> readBoolean(context, key, value) as Value
            is String -> readString(context, key, value) as Value
            is Long -> readLong(context, key, value) as Value
            else -> {
                // Any other type, including a null default, falls through to here.
                throw IllegalArgumentException("can not find the $key type")
            }
        }
    }

    /**
     * Dispatches on the runtime type just as readValue does, so saveValue(context, "k", 3) writes
     * an Int key, and a later read needs an Int default to find it.
     */
    fun <Value> saveValue(context: Context, key: String, value: Value) {
        when (value) {
            is Int -> saveInt(context, key, value)
            is Long -> saveLong(context, key, value)
            is Float -> saveFloat(context, key, value)
            is Double -> saveDouble(context, key, value)
            is Boolean -> saveBoolean(context, key, value)
            is String -> saveString(context, key, value)
            else -> {
                // Thrown for every type without a typed save helper, including null.
                throw IllegalArgumentException("unSupport $value type !!!")
            }
        }
    }

    /**
     * runBlocking holds the caller until the edit transaction completes, so a read made right
     * after this call sees the new value.
     */
    fun saveInt(context: Context, key: String, value: Int) {
        runBlocking {
            saveSyncInt(context, key, value)
        }
    }

    fun saveFloat(context: Context, key: String, value: Float) {
        runBlocking {
            saveSyncFloat(context, key, value)
        }
    }

    fun saveDouble(context: Context, key: String, value: Double) {
        runBlocking {
            saveSyncDouble(context, key, value)
        }
    }

    /**
     * Blocking wrapper around saveSyncBoolean, with the same wait as saveInt.
     */
    fun saveBoolean(context: Context, key: String, value: Boolean) {
        runBlocking {
            saveSyncBoolean(context, key, value)
        }
    }

    fun saveString(context: Context, key: String, value: String) {
        runBlocking {
            saveSyncString(context, key, value)
        }
    }

    /**
     * Blocking wrapper around saveSyncLong, with the same wait as saveInt.
     */
    fun saveLong(context: Context, key: String, value: Long) {
        runBlocking {
            saveSyncLong(context, key, value)
        }
    }
}
