/*
 * Wraps an XML resource parser while vector attributes are read, and merges each TypedArray's
 * changing-configuration flags into config so the caller can tell which configuration changes
 * affect the result. Equality and hash use only the parser and config, not the buffer.
 */
package app.vector

import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import textutil.TextFormatter
import vectordata.FloatArrayHolder
import xmlutil.XmlAttributes

public class AndroidVectorParser(@JvmField public val xmlParser: XmlResourceParser) {
	@JvmField
	public var config: Int = 0

	@JvmField
	public val buffer: FloatArrayHolder = FloatArrayHolder()

	init {
		buffer.values = FloatArray(64)
	}

	public fun getNamedFloat(array: TypedArray, name: String, index: Int, defaultValue: Float): Float {
		// A missing attribute yields defaultValue without reading the array, yet the array's flags
		// are still merged into config.
		val value = if (XmlAttributes.hasAttribute(xmlParser, name)) array.getFloat(index, defaultValue) else defaultValue
		addChangingConfigurations(array.changingConfigurations)
		return value
	}

	public fun addChangingConfigurations(flags: Int) {
		// OR-ing makes the merge order-independent and lets repeated flags accumulate without
		// duplication.
		config = flags or config
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is AndroidVectorParser) return false
		val otherParser = other
		val parser = otherParser.xmlParser
		return xmlParser == parser && config == otherParser.config
	}

	override fun hashCode(): Int {
		val i1 = xmlParser.hashCode() * 31
		return config.hashCode() + i1
	}

	override fun toString(): String {
		return TextFormatter.appendAndClose(
			StringBuilder("AndroidVectorParser(xmlParser=").append(xmlParser).append(", config="),
			config,
			')'
		)
	}
}
