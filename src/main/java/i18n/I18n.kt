package i18n

import java.io.InputStreamReader
import java.util.Locale
import java.util.Properties

/**
 * The program's texts in the user's language. A key is the English text; its translation comes from
 * the table `i18n/strings_<language>.properties` on the class path, else the key itself stands.
 */
object I18n {
    /**
     * Holds one table per language, each loaded once. A language with no file keeps an empty
     * table, so its file is not looked for again.
     */
    private val tables = HashMap<String, Map<String, String>>()

    @JvmStatic
    fun translate(key: String): String {
        // The language is read on every call, so a change of the default locale applies to later
        // calls.
        return table(Locale.getDefault().language)[key] ?: key
    }

    @JvmStatic
    fun get(key: String): String {
        return translate(key)
    }

    @JvmStatic
    fun localize(key: String): String {
        return translate(key)
    }

    /**
     * Synchronized so that two threads never load into, or insert into, the HashMap at once.
     */
    @Synchronized
    private fun table(language: String): Map<String, String> {
        return tables.getOrPut(language) {
            val properties = Properties()
            I18n::class.java.getResourceAsStream("/i18n/strings_$language.properties")?.use {
                // Read as UTF-8. Properties.load on a bare stream would take ISO-8859-1.
                properties.load(InputStreamReader(it, Charsets.UTF_8))
            }
            properties.stringPropertyNames().associateWith { properties.getProperty(it) }
        }
    }
}
