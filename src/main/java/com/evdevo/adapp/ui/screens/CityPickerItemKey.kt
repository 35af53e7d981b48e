package com.evdevo.adapp.ui.screens

/**
 * Applies key to the item at index; an out-of-range index throws.
 */
class CityPickerItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
