package org.lorriza.team.ui.screens

/** Default content type of the fault option list: every item shares the same (null) type. */
class CoffeeMachineItemsNullContentType : (Any?) -> Any? {
    /**
     * One shared null type lets any row's composition be reused by any item.
     */
    override fun invoke(item: Any?) = null

    companion object {
        @JvmField
        val INSTANCE = CoffeeMachineItemsNullContentType()
    }
}
