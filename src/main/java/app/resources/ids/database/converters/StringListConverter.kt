package app.resources.ids.database.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Stores a list of strings (pack categories, sticker categories, old pack groups) as one JSON text
 * column. A null list is stored as SQL NULL and a NULL column reads back as null.
 */
class StringListConverter {

    private val gson = Gson()

    @TypeConverter
    fun fromJson(value: String?): List<String>? =
        if (value == null) null else gson.fromJson(value, object : TypeToken<List<String>>() {}.type)

    @TypeConverter
    fun toJson(list: List<String>?): String? = if (list == null) null else gson.toJson(list)
}
