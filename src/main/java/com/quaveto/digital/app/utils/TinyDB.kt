/*
 * Each getInstance call makes a new wrapper over the same "TinyDB" preferences file, built from
 * the application context so no activity is held. Writes use apply, so they reach disk in the
 * background, while later reads in the process see them at once.
 */
package com.quaveto.digital.app.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParser

/**
 * Key-value store over the app's shared preferences. Absent keys read as "", 0 or false; lists are
 * kept as JSON arrays.
 */
class TinyDB private constructor(context: Context) {

    private val preferences: SharedPreferences =
            context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = TinyDB(context.applicationContext)
    }

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun getInt(key: String) = preferences.getInt(key, 0)

    fun getBoolean(key: String) = preferences.getBoolean(key, false)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun remove(key: String) = preferences.edit().remove(key).apply()

    fun <T> getListObject(key: String, type: Class<T>): ArrayList<T> {
        val list = ArrayList<T>()
        val json = getString(key)
        if (json.isEmpty()) return list
        // Each array element is converted to type on its own. Malformed JSON, or JSON that isn't
        // an array, throws.
        JsonParser.parseString(json).asJsonArray.mapTo(list) { Gson().fromJson(it, type) }
        return list
    }

    /**
     * Gson writes each object's fields, so a list stored here can be read back by getListObject
     * with the element class.
     */
    fun putListObject(key: String, list: List<Any>) = putString(key, Gson().toJson(list))
}
