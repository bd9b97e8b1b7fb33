package lib.repos.managers.retrofit.adapters

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Locale
import lib.repos.services.api.models.response.constants.Sticks

class SticksSetDeserializer : JsonDeserializer<Sticks> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Sticks {
        // A plain Gson has no adapter for Sticks registered, so this deserializer is not
        // re-entered.
        val sticks = Gson().fromJson(json, Sticks::class.java)
        // Each set gets its own url; a missing set id becomes 0, and the url is also switched to
        // https and the x2 image variant.
        sticks.sets?.forEach {
            // "@" in the image template is replaced by the set id
            it.url = sticks.img_stick.orEmpty()
                .replace("@", "%d".format(Locale.ROOT, it.id ?: 0L))
                .replace("http://", "https://")
                .replace(".png", "x2.png")
                .replace(".jpg", "x2.jpg")
        }
        return sticks
    }
}
