/*
 * Subclassing TypeToken keeps Map<String?, String?> visible to Gson despite type erasure.
 */
package app.input

import com.google.gson.reflect.TypeToken

class StringMapTypeToken : TypeToken<Map<String?, String?>>()
