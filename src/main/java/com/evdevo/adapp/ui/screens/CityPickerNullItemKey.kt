/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.evdevo.adapp.ui.screens

object CityPickerNullItemKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
