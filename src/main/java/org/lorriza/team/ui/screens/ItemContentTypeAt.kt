/*
 * Maps a lazy-list index to the content type of the array element there.
 */
package org.lorriza.team.ui.screens

class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: Array<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int) = contentType(items[index])
}
