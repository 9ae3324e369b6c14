/*
 * Maps every item to a null key, whatever the input.
 */
package org.lorriza.team.ui.screens

private object KioskDefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
