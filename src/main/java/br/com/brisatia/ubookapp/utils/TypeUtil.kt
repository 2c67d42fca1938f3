package br.com.brisatia.ubookapp.utils

/**
 * [TypeUtil]
 *
 * Implementation method for type even on java
 *
 */
object TypeUtil {

    /**
     * Method to return a ArrayList empty on String type
     */
    @JvmStatic
    fun createEmptyStringArrayList():ArrayList<String> {
        return arrayListOf()
    }

    /**
     * Method to return a ArrayList on generic type
     */
    @JvmStatic
    fun<T> createArrayList(vararg elements: T): ArrayList<T> {
        // Returns a new mutable list each time, so callers may change it without affecting anyone
        // else.
        val list = arrayListOf<T>()
        if (elements.isNotEmpty()) {
            list.addAll(elements.toList())
        }
        return list
    }

    /**
     * Method to return a string of list, if not exist, a empty string is return
     */
    @JvmStatic
    fun getSafeStringFromList(list: List<String>?, index: Int): String {
        return getSafeStringFromList(list, index, "")
    }

    /**
     * Method to return a string of list, if not exist, default value is return
     */
    @JvmStatic
    fun getSafeStringFromList(list: List<String>?, index: Int, defaultValue: String): String {
        if (list == null) {
            return defaultValue
        }
        var temp = defaultValue

        // Only an index within the list bounds is read; any other index keeps the default
        // value.
        if (index >= 0 && index <= (list.size - 1)) {
            // The elvis guards against null entries that Java callers can put in a List<String>.
            temp =  list[index] ?: return defaultValue
        }
        return temp
    }

    /**
     * Method to return a string, if not exist, a empty string is return
     */
    @JvmStatic
    fun getSafeString(value: String?): String {
        return getSafeString(value, "")
    }

    @JvmStatic
    fun getIntFromObject(obj: Any?, defaultValue: Int): Int {
        // The catch covers Strings that are not integers, e.g. "12.5" or "abc", which return
        // defaultValue.
        return try {
            when(obj) {
                is Int -> {
                    obj
                } is Double -> {
                    // Fractions are dropped toward zero, e.g. 3.9 gives 3; values beyond Int range
                    // clamp to Int.MAX_VALUE or Int.MIN_VALUE.
                    obj.toInt()
                } is Float -> {
                    obj.toInt()
                } is Long -> {
                    // Long to Int keeps only the low 32 bits, so 4294967297L gives 1 without any
                    // exception.
                    obj.toInt()
                } is String -> {
                    obj.toInt()
                } else -> {
                    defaultValue
                }
            }
        }catch (ex:Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun getStringFromObject(obj: Any?, defaultValue: String): String {
        return try {
            when(obj) {
                is String -> {
                    obj
                } else -> {
                    defaultValue
                }
            }
        }catch (ex:Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun getDoubleFromObject(obj: Any?, defaultValue: Double): Double {
        return try {
            when(obj) {
                is Double -> {
                    obj
                } is Int -> {
                    obj.toDouble()
                } is Float -> {
                    obj.toDouble()
                } is Long -> {
                    obj.toDouble()
                } else -> {
                    defaultValue
                }
            }
        }catch (ex:Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun getFloatFromObject(obj: Any?, defaultValue: Float): Float {
        return try {
            when(obj) {
                is Float -> {
                    obj
                } is Int -> {
                    obj.toFloat()
                } is Double -> {
                    obj.toFloat()
                } is Long -> {
                    obj.toFloat()
                } else -> {
                    defaultValue
                }
            }
        }catch (ex:Exception) {
            defaultValue
        }
    }

    @JvmStatic
    fun getLongFromObject(obj: Any?, defaultValue: Long): Long {
        return try {
            when(obj) {
                is Long -> {
                    obj
                } is Int -> {
                    obj.toLong()
                } is Double -> {
                    obj.toLong()
                } is Float -> {
                    obj.toLong()
                } is String -> {
                    // Only whole-number text parses, e.g. "42"; "4.2" throws and returns
                    // defaultValue.
                    obj.toLong()
                } else -> {
                    defaultValue
                }
            }
        }catch (ex:Exception) {
            defaultValue
        }
    }

    /**
     * Method to return a string, if not exist, default value is return
     */
    @JvmStatic
    fun getSafeString(value: String?, defaultValue: String): String {
        return value ?: defaultValue
    }

}
