/*
 * Merges two nested maps by outer key, and offer's inner values win where inner keys collide.
 */
@file:JvmName("MapExtensionKt")

package com.aries.view.util

fun <G, K, V> Map<G, Map<K, V>>.compose(offer: Map<G, Map<K, V>>): Map<G, Map<K, V>> = (this.keys + offer.keys).map { key ->
    (this[key] ?: mapOf())
        .plus(offer[key] ?: mapOf())
        .let { key to it }
}.toMap()
