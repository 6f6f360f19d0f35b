/*
 * Supplies a Function that returns its input unchanged, for any type.
 */
package com.aries.view.service;

import aries.util.Function;

class IdentityFunction {
    static <T> Function<T, T> create() {
        return v -> v;
    }
}
