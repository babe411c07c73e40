/*
 * Turns font requests into FontResult values and reuses them through the shared
 * SharedTypefaceCache.instance. resolve shifts the weight by the configured adjustment and packs
 * the arguments into a TypefaceRequest, whose data-class equality makes it the cache key. loadFont
 * checks the cache under its lock, builds the typeface outside the lock, then stores it under the
 * lock again.
 */
package ui.font

import app.util.AndroidUtils
import common.ResolverCallback
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import platform.FontDispatchers

internal class FontProvider(
    private val platformLoader: AndroidUtils,
    private val settings: FontSettings,
) : FontCache {

    private val cache = SharedTypefaceCache.instance
    private val dispatcher = FontDispatcher()

    init {
        val injectedContext = EmptyCoroutineContext
        // The scope is built but not kept.
        CoroutineScope(
            FontDispatcher.baseContext + FontDispatchers.cacheDispatcher + injectedContext +
                SupervisorJob(injectedContext[Job]),
        )
    }

    private val loaderFactory = AndroidUtils(19)

    /**
     * Runs after the property initializers above, so the callback receives this with loaderFactory
     * already set.
     */
    init {
        ResolverCallback(this, 23)
    }

    fun resolve(
        fontFamily: FontRequest?,
        weight: FontStyleSpec,
        style: Int,
        synthesis: Int,
    ): FontResult {
        val adjustedWeight = adjustWeight(weight)
        val request = TypefaceRequest(
            fontFamilyResolved = fontFamily,
            fontWeight = adjustedWeight,
            fontStyle = style,
            fontSynthesis = synthesis,
            resourceLoaderCacheKey = null,
        )
        return loadFont(request)
    }

    private fun adjustWeight(weight: FontStyleSpec): FontStyleSpec {
        val adjustment = settings.adjustment
        // Zero and Int.MAX_VALUE both leave the weight unchanged. Otherwise the sum is clamped to
        // 1..1000, so 900 plus 300 gives 1000 and 200 minus 500 gives 1.
        return if (adjustment == 0 || adjustment == Int.MAX_VALUE) {
            weight
        } else {
            val adjusted = (weight.weight + adjustment).coerceIn(1, 1000)
            FontStyleSpec(adjusted)
        }
    }

    fun loadFont(request: TypefaceRequest): FontResult {
        // Check cache
        synchronized(cache.lock) {
            val cached = cache.store[request]
            if (cached != null) {
                // An entry that is not cacheable is removed, and the font is loaded again.
                if (cached.isCacheable) return cached
                cache.store.remove(request)
            }
        }

        // Load font
        val loadedFont = try {
            val family = request.fontFamilyResolved
            val style = request.fontStyle
            val weight = request.fontWeight

            // Only system, null and file families are handled. Any other family type yields null,
            // which throws and is then rewrapped by the catch below.
            when (family) {
                is SystemFontRequest, null -> {
                    val tf = loaderFactory.createTypeface(
                        name = null,
                        weight = weight,
                        style = style,
                    )
                    FontResult(tf)
                }
                is FileFontRequest -> {
                    val tf = loaderFactory.createTypeface(
                        name = family.path,
                        weight = weight,
                        style = style,
                    )
                    FontResult(tf)
                }
                else -> null
            } ?: throw IllegalStateException("Could not load font")
        } catch (e: Exception) {
            throw IllegalStateException("Could not load font", e)
        }

        // cache and return font
        synchronized(cache.lock) {
            val cacheValue = cache.store[request]
            // Two threads may both load one request. The first stored result stays, and each
            // caller returns its own font.
            if (cacheValue == null && loadedFont.isCacheable) {
                cache.store.put(request, loadedFont)
            }
        }
        return loadedFont
    }
}
