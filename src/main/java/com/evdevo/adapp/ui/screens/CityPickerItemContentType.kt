package com.evdevo.adapp.ui.screens

/**
 * Applies contentType to the item at index; an out-of-range index throws.
 */
class CityPickerItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
