// Stand-in for DataFixerUpper (com.mojang.serialization.DataResult): a decoded value or an error.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;

    private DataResult(R value) {
        this.value = value;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // The message is dropped in this stub; DataFixerUpper keeps it and reports it through
        // error().
        return new DataResult<>(null);
    }

    /** The value, empty for an error. */
    public Optional<R> result() {
        return Optional.ofNullable(value);
    }
}
