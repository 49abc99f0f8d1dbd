/*
 * Gson deserializer that reads a JSON number as a Boolean. 1 gives true, any other number such as
 * 0 or 2 gives false, and a null element gives false.
 */
package iq.alkafeel.alkafelpay.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class Int2BooleanTypeAdapter : JsonDeserializer<Boolean> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Boolean {
        return json?.asInt?.let {
            it==1
        }?:false
    }
}
