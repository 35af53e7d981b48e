/*
 * Gives a lazy list the key for an index by applying key to items[index].
 */
package com.evdevo.adapp.ui.screens

class CityPickerItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
