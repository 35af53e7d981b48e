/*
 * Gives a lazy list the content type for an index by applying contentType to items[index].
 */
package com.evdevo.adapp.ui.screens

class CityPickerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
