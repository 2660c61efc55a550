package com.synovia.app.module.passenger.markets

import androidx.compose.runtime.MutableState

import com.synovia.app.network.StoreProduct

// storeQtyChange builds the per-product quantity callback: sets this
// product's quantity to the given value, leaving the other keys untouched.
fun storeQtyChange(product: StoreProduct, qty: MutableState<Map<String, Int>>): (Int) -> Unit = { d ->
    qty.value = qty.value + (product.id to d)
}
