package com.evdevo.adapp.ui.screens

/**
 * Ignores its argument and always returns null, for every item.
 */
object CityPickerNullItemKey : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
