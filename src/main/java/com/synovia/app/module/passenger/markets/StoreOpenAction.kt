/*
 * Click handler object that calls onOpen with the id of the store it holds.
 */
package com.synovia.app.module.passenger.markets

import com.synovia.app.network.StoreDto

internal class StoreOpenAction(
    private val onOpen: (String) -> Unit,
    private val store: StoreDto,
) : () -> Unit {
    override fun invoke() = onOpen(store.id)
}
