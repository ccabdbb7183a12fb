// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.decoration.DisplayEntity).
package net.minecraft;

public abstract class class_8113 extends class_1297 {

    protected class_8113(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** setBillboardMode */ public void method_48847(class_8114 mode) { }
    /** setTransformation */ public void method_48849(class_4590 transformation) { }

    /** DisplayEntity.BillboardMode */
    public enum class_8114 {
        /** CENTER */ field_42406
    }

    /** DisplayEntity.TextDisplayEntity: a floating text. */
    public static class class_8123 extends class_8113 {
        /**
         * Only the text is kept; billboard mode, transformation and line width are dropped, unlike
         * the game.
         */
        private class_2561 text = class_2561.method_43473();

        public class_8123(class_1299<?> type, class_1937 world) {
            super(type, world);
        }

        /** setText */ public void method_48911(class_2561 text) { this.text = text; }
        /** getText */ public class_2561 method_48913() { return text; }
        /** setLineWidth */ public void method_48908(int width) { }
    }
}
