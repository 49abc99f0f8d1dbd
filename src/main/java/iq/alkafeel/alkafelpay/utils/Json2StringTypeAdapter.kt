/*
 * Gson deserializer that turns any JSON value into a String, so a field declared as String can
 * also receive a whole JSON object.
 */
package iq.alkafeel.alkafelpay.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class Json2StringTypeAdapter : JsonDeserializer<String> {
   override fun deserialize(
      json: JsonElement?,
      typeOfT: Type?,
      context: JsonDeserializationContext? ): String? {

        // JSON objects are kept as their raw JSON text
        if (json != null && json.isJsonObject) {
            return json.asJsonObject?.toString()
        }

        // Primitives give their text and a missing element gives null; Gson's asString on an array
        // works only when it holds exactly one element.
        return json?.asString
    }
}
