/*
 * Holds the per-parse state for reading vector drawable XML: a path-parser state preallocated with
 * a 64-float buffer, and a running bitmask of configuration changes. getNamedFloat reads a float
 * only when the XML element actually carries the named attribute and otherwise returns the
 * default. In both cases it folds the array's changing configurations into config.
 */
package graphics.vector

import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import attributes.AttributeHelper
import pathparser.PathParserState

/**
 * An internal helper class to keep the data needed to for parsing the vector drawable xml.
 */
internal class AndroidVectorParser(val xmlParser: XmlResourceParser) {
    val pathData: PathParserState = PathParserState(27, false).apply {
        floatBuffer = FloatArray(64)
    }

    var config = 0

    fun getNamedFloat(a: TypedArray, attrName: String, resId: Int, defaultValue: Float): Float {
        val hasAttr = AttributeHelper.hasAttribute(xmlParser, attrName)
        val value = if (hasAttr) a.getFloat(resId, defaultValue) else defaultValue
        addConfigChanges(a.changingConfigurations)
        return value
    }

    fun addConfigChanges(changingConfigurations: Int) {
        // Bits only accumulate, so reading 0x1 and then 0x4 leaves config at 0x5.
        config = config or changingConfigurations
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AndroidVectorParser) return false
        return xmlParser == other.xmlParser && config == other.config
    }

    override fun hashCode(): Int = xmlParser.hashCode() * 31 + config.hashCode()

    override fun toString(): String = "AndroidVectorParser(xmlParser=$xmlParser, config=$config)"
}
