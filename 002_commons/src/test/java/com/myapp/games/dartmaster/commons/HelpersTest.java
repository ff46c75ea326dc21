/*
 * Tests the commons helpers: SerializationHelper's round trip of an object through a byte array,
 * and LambdaHelper's adapters, which let lambdas that throw checked exceptions serve as a Function
 * or a Consumer.
 */
package com.myapp.games.dartmaster.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void serializationRoundTrip() {
        ArrayList<String> names = new ArrayList<>(Arrays.asList("Alice", "Bob"));
        // A serializable list comes back equal; null and an empty array both read as null, and
        // bytes that hold no serialized object throw.
        assertEquals(names, SerializationHelper.readBlobObject(SerializationHelper.writeBlobObject(names)));
        assertNull(SerializationHelper.readBlobObject(null));
        assertNull(SerializationHelper.readBlobObject(new byte[0]));
        assertThrows(RuntimeException.class, () -> SerializationHelper.readBlobObject(new byte[] { 1, 2, 3 }));
    }

    @Test
    void lambdaAdaptersRethrowUnchecked() {
        assertEquals(Arrays.asList(2, 3), Stream.of("2", "3").map(LambdaHelper.mapUnchecked(Integer::valueOf))
                .collect(Collectors.toList()));
        IOException failure = new IOException("no");
        // The checked IOException comes out wrapped in a RuntimeException whose cause is that same
        // object, so callers can still reach the original.
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> LambdaHelper.mapUnchecked(s -> { throw failure; }).apply("x"));
        assertSame(failure, thrown.getCause());

        List<String> consumed = new ArrayList<>();
        // consumeUnchecked passes values through when nothing throws, and wraps a failure the same
        // way mapUnchecked does.
        Consumer<String> adder = LambdaHelper.consumeUnchecked(consumed::add);
        adder.accept("a");
        assertEquals(Arrays.asList("a"), consumed);
        Consumer<String> failing = LambdaHelper.consumeUnchecked(s -> { throw failure; });
        thrown = assertThrows(RuntimeException.class, () -> failing.accept("x"));
        assertSame(failure, thrown.getCause());
    }
}
