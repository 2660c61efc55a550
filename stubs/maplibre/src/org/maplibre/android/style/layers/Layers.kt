// Stand-in for MapLibre's Android SDK, whose native renderer cannot load here (stubs/maplibre, see README).
// Only the members the app calls; the style loads at once and nothing is drawn.
package org.maplibre.android.style.layers

class PropertyValue<T>(val name: String, val value: T)

open class Layer(val id: String, val sourceId: String) {
    val properties = linkedMapOf<String, Any?>()

    /**
     * Values are only kept in this map by name, with a repeated name replacing the earlier value;
     * unlike MapLibre, which hands them to its native layer, nothing is drawn.
     */
    fun withProperties(vararg values: PropertyValue<*>): Layer = apply {
        values.forEach { properties[it.name] = it.value }
    }
}

class LineLayer(id: String, sourceId: String) : Layer(id, sourceId)

class CircleLayer(id: String, sourceId: String) : Layer(id, sourceId)

class SymbolLayer(id: String, sourceId: String) : Layer(id, sourceId)

object Property {
    const val LINE_CAP_ROUND = "round"
    const val LINE_JOIN_ROUND = "round"
}

object PropertyFactory {
    @JvmStatic fun lineColor(value: String) = PropertyValue("line-color", value)
    @JvmStatic fun lineWidth(value: Float) = PropertyValue("line-width", value)
    @JvmStatic fun lineOpacity(value: Float) = PropertyValue("line-opacity", value)
    @JvmStatic fun lineCap(value: String) = PropertyValue("line-cap", value)
    @JvmStatic fun lineJoin(value: String) = PropertyValue("line-join", value)
    @JvmStatic fun circleColor(value: String) = PropertyValue("circle-color", value)
    @JvmStatic fun circleRadius(value: Float) = PropertyValue("circle-radius", value)
    @JvmStatic fun circleStrokeColor(value: String) = PropertyValue("circle-stroke-color", value)
    @JvmStatic fun circleStrokeWidth(value: Float) = PropertyValue("circle-stroke-width", value)
    @JvmStatic fun textField(value: String) = PropertyValue("text-field", value)
    @JvmStatic fun textColor(value: String) = PropertyValue("text-color", value)
    @JvmStatic fun textSize(value: Float) = PropertyValue("text-size", value)
    @JvmStatic fun textIgnorePlacement(value: Boolean) = PropertyValue("text-ignore-placement", value)
    @JvmStatic fun textAllowOverlap(value: Boolean) = PropertyValue("text-allow-overlap", value)
}
