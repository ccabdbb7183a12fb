// Stand-in for Minecraft 1.21.1 (net.minecraft.network.codec.PacketCodec): writes a value to a buffer and reads it back.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Unlike the real PacketCodec, which extends PacketDecoder and PacketEncoder, this interface
 * extends neither of its nested types. It also lacks xmap and the other combinators, so a codec
 * can be built only with of or the tuple builders below.
 */
public interface class_9139<B, V> {

    V decode(B buf);

    void encode(B buf, V value);

    /** PacketCodec.ValueFirstEncoder */
    interface class_9141<B, V> {
        void encode(V value, B buf);
    }

    /** PacketDecoder */
    interface class_9140<B, V> {
        V decode(B buf);
    }

    /** of */
    static <B, V> class_9139<B, V> method_56438(class_9141<B, V> encoder, class_9140<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) { return decoder.decode(buf); }
            public void encode(B buf, V value) { encoder.encode(value, buf); }
        };
    }

    /** tuple of one field */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> to) {
        return method_56438((v, b) -> c1.encode(b, g1.apply(v)), b -> to.apply(c1.decode(b)));
    }

    /** tuple of two fields */
    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> to) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
        }, b -> to.apply(c1.decode(b), c2.decode(b)));
    }

    /** tuple of three fields */
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> to) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
            c3.encode(b, g3.apply(v));
        }, b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b)));
    }

    /** tuple of four fields */
    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> to) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
            c3.encode(b, g3.apply(v));
            c4.encode(b, g4.apply(v));
        }, b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b)));
    }

    /** tuple of five fields */
    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4, class_9139<? super B, T5> c5, Function<C, T5> g5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
            c3.encode(b, g3.apply(v));
            c4.encode(b, g4.apply(v));
            c5.encode(b, g5.apply(v));
        }, b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b)));
    }

    /** tuple of six fields */
    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            class_9139<? super B, T4> c4, Function<C, T4> g4, class_9139<? super B, T5> c5, Function<C, T5> g5,
            class_9139<? super B, T6> c6, Function<C, T6> g6, Function6<T1, T2, T3, T4, T5, T6, C> to) {
        return method_56438((v, b) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
            c3.encode(b, g3.apply(v));
            c4.encode(b, g4.apply(v));
            c5.encode(b, g5.apply(v));
            c6.encode(b, g6.apply(v));
        }, b -> to.apply(c1.decode(b), c2.decode(b), c3.decode(b), c4.decode(b), c5.decode(b), c6.decode(b)));
    }
}
