/*
 * Finds every record in the network package whose class name ends in Payload and builds each one
 * from per-type sample values through its canonical constructor. Each record is encoded with its
 * public static CODEC into a fresh buffer and then decoded back. An equal record plus an empty
 * buffer afterwards show that the codec writes and reads every component, in the same order and
 * amount.
 */
package com.dravorix.cobblemoneconomy.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_9129;
import net.minecraft.class_9139;
import org.junit.jupiter.api.Test;

/** Every payload record in network/ reads back from its codec's bytes as an equal payload, with nothing left over. */
class PayloadCodecTest {

    @Test
    @SuppressWarnings("unchecked")
    void everyPayloadRoundTripsThroughItsCodec() throws Exception {
        List<Class<?>> records;
        // The package directory is located through one known payload's class file, so this only
        // works when test classes sit in a directory.
        try (Stream<Path> files = Files.list(Path.of(BalanceUpdateS2CPayload.class.getResource("BalanceUpdateS2CPayload.class").toURI()).getParent())) {
            // Classes are loaded before filtering, and classes ending in Payload that are not
            // records are dropped.
            records = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith("Payload.class"))
                    .<Class<?>>map(n -> load(n.replace(".class", ""))).filter(Class::isRecord).toList();
        }
        // The count pins the set, so adding or removing a payload record means changing this
        // number.
        assertEquals(17, records.size());
        for (Class<?> type : records) {
            RecordComponent[] parts = type.getRecordComponents();
            Class<?>[] types = new Class<?>[parts.length];
            Object[] values = new Object[parts.length];
            for (int i = 0; i < parts.length; i++) {
                types[i] = parts[i].getType();
                values[i] = sample(types[i], i);
            }
            // Component types taken in declaration order match the canonical constructor's
            // parameters, so this lookup always finds it.
            Object payload = type.getDeclaredConstructor(types).newInstance(values);
            class_9139<class_9129, Object> codec = (class_9139<class_9129, Object>) type.getField("CODEC").get(null);
            class_9129 buf = new class_9129();
            codec.encode(buf, payload);
            assertEquals(payload, codec.decode(buf), type.getSimpleName());
            // Zero readable bytes means decode consumed exactly what encode wrote.
            assertEquals(0, buf.readableBytes(), type.getSimpleName());
        }
    }

    /** A value per component, different from its neighbours', so swapped fields show. */
    private static Object sample(Class<?> type, int i) {
        // The non-ASCII character makes a string round-trip depend on proper multi-byte encoding.
        if (type == String.class) return "v" + i + " \u2726";
        // The value lies above the int range, so narrowing it to an int would change it.
        if (type == long.class) return 1_000_000_000_000L + i;
        // 70,000 does not fit in 16 bits, so writing it as a short would change it.
        if (type == int.class) return 70_000 + i;
        // Alternates true and false by index, so neighbouring boolean components differ.
        if (type == boolean.class) return i % 2 == 0;
        if (type == float.class) return 1.5f + i;
        if (type == double.class) return 2.25 + i;
        // A component of any other type fails the test; a payload that uses one needs a case added
        // here first.
        throw new AssertionError("no sample for " + type);
    }

    private static Class<?> load(String simpleName) {
        try {
            return Class.forName(BalanceUpdateS2CPayload.class.getPackageName() + "." + simpleName);
        } catch (ClassNotFoundException e) {
            // Wrapped in an unchecked exception so load can be called inside the stream's map
            // lambda.
            throw new IllegalStateException(e);
        }
    }
}
