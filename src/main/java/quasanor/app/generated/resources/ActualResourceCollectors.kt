/*
 * Offers name-keyed lookup maps on Res for five kinds of Compose resource: drawables, strings,
 * string arrays, plurals and fonts. Each map comes from its own private lazy delegate and is built
 * on the first read of its property. Every delegate here builds an empty map, so a lookup by any
 * name returns null.
 */
package quasanor.app.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * A default lazy is synchronized, so the map is created once even if threads read it together for
 * the first time.
 */
private val allDrawableResourcesDelegate: Lazy<Map<String, DrawableResource>> = lazy { mutableMapOf() }

/**
 * Every read returns the same map instance through the Map type, which gives callers no mutating
 * methods.
 */
@ExperimentalResourceApi
val Res.allDrawableResources: Map<String, DrawableResource> get() = allDrawableResourcesDelegate.value

private val allStringResourcesDelegate: Lazy<Map<String, StringResource>> = lazy { mutableMapOf() }

@ExperimentalResourceApi
val Res.allStringResources: Map<String, StringResource> get() = allStringResourcesDelegate.value

private val allStringArrayResourcesDelegate: Lazy<Map<String, StringArrayResource>> = lazy { mutableMapOf() }

@ExperimentalResourceApi
val Res.allStringArrayResources: Map<String, StringArrayResource> get() = allStringArrayResourcesDelegate.value

private val allPluralStringResourcesDelegate: Lazy<Map<String, PluralStringResource>> = lazy { mutableMapOf() }

@ExperimentalResourceApi
val Res.allPluralStringResources: Map<String, PluralStringResource> get() = allPluralStringResourcesDelegate.value

private val allFontResourcesDelegate: Lazy<Map<String, FontResource>> = lazy { mutableMapOf() }

@ExperimentalResourceApi
val Res.allFontResources: Map<String, FontResource> get() = allFontResourcesDelegate.value
