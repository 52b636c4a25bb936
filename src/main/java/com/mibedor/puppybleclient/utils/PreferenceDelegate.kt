/*
 * Stores a property in the private preferences file puppy under one key, choosing the typed getter
 * and setter from the runtime type of the default or assigned value.
 */
package com.mibedor.puppybleclient.utils

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 把一个属性存到 SharedPreferences 里（Boolean、String、Long）
 */
class PreferenceDelegate<T>(context: Context, private val key: String, private val default: T) : ReadWriteProperty<Any?, T> {
    private val sp = context.getSharedPreferences("puppy", Context.MODE_PRIVATE)

    /**
     * Any default that is not a Boolean or a Long is cast to String, so other types fail the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Long -> sp.getLong(key, default)
        else -> sp.getString(key, default as String)
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Each write calls apply, which updates memory at once and saves to disk in the
        // background.
        when (value) {
            is Boolean -> sp.edit().putBoolean(key, value).apply()
            is Long -> sp.edit().putLong(key, value).apply()
            else -> sp.edit().putString(key, value as String).apply()
        }
    }
}
