/*
 * Static helpers that all come down to four reads: a Parcelable from an intent, a Parcelable from
 * a bundle, a Parcelable list from an intent and a Serializable from an intent. The remaining
 * functions are reified or extension shortcuts onto these four. Each read checks SDK_INT and uses
 * the class-checked getters from API 33 and the older getters with a manual type check below.
 */
package br.com.brisatia.ubookapp.utils

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Reads Parcelable and Serializable values out of intents and bundles with the typed getters from
 * API 33 on and the untyped ones before. Every read returns null when the key is missing or holds
 * a value of another type.
 */
class ParcelableUtil {

    companion object {

        fun <T : Parcelable> getParcelable(intent: Intent?, key: String, clazz: Class<T>): T? {
            // A null intent gives null instead of an exception, so callers can pass a nullable
            // intent straight in.
            if (intent == null) return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra(key, clazz)
            } else {
                // The value is read untyped, and takeIf drops one of another class, so cast only
                // ever sees null or a T and cannot throw.
                @Suppress("DEPRECATION")
                clazz.cast(intent.getParcelableExtra<Parcelable>(key)?.takeIf { clazz.isInstance(it) })
            }
        }

        fun <T : Parcelable> getParcelable(bundle: Bundle?, key: String, clazz: Class<T>): T? {
            // A null bundle gives null, as in the intent version.
            if (bundle == null) return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bundle.getParcelable(key, clazz)
            } else {
                @Suppress("DEPRECATION")
                clazz.cast(bundle.getParcelable<Parcelable>(key)?.takeIf { clazz.isInstance(it) })
            }
        }

        /**
         * The reified T supplies T::class.java, so callers write getParcelable<Foo>(intent, key).
         */
        inline fun <reified T : Parcelable> getParcelable(intent: Intent?, key: String): T? {
            return getParcelable(intent, key, T::class.java)
        }

        /**
         * Same result as getParcelable with the class given explicitly.
         */
        fun <T : Parcelable> parcelableExtra(intent: Intent?, key: String, clazz: Class<T>): T? {
            return getParcelable(intent, key, clazz)
        }

        /**
         * get and getParcelableCompat both reach the bundle read, with the class taken from T.
         */
        inline fun <reified T : Parcelable> get(bundle: Bundle?, key: String): T? {
            return getParcelable(bundle, key, T::class.java)
        }

        inline fun <reified T : Parcelable> getParcelableCompat(bundle: Bundle?, key: String): T? {
            return getParcelable(bundle, key, T::class.java)
        }

        inline fun <reified T : Parcelable> getParcelableArrayList(intent: Intent?, key: String): ArrayList<T>? {
            // A null intent gives null.
            if (intent == null) return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableArrayListExtra(key, T::class.java)
            } else {
                // filterIsInstanceTo copies only the elements of type T into a new list, so
                // elements of another type are dropped without an error.
                @Suppress("DEPRECATION")
                intent.getParcelableArrayListExtra<Parcelable>(key)?.filterIsInstanceTo(ArrayList<T>())
            }
        }

        /**
         * Reads back a Serializable extra, such as an enum constant put with putExtra.
         */
        inline fun <reified T : Serializable> unmarshall(intent: Intent?, key: String): T? {
            // A null intent gives null.
            if (intent == null) return null
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(key, T::class.java)
            } else {
                // Because T is reified, as? T checks the real type and gives null for a value of
                // another type.
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(key) as? T
            }
        }

        /**
         * An extension declared inside the companion, so intent.parcelable<Foo>(key) works only
         * where the companion's members are in scope, e.g. through an import.
         */
        inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? {
            return getParcelable(this, key, T::class.java)
        }

        inline fun <reified T : Serializable> Intent.serializable(key: String): T? {
            return unmarshall(this, key)
        }
    }
}
