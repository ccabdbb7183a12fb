// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.boss.BossBar).
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected float percent = 1.0f;
    protected class_1260 color;
    protected final class_1261 style;

    /**
     * Takes no UUID, while Minecraft's BossBar constructor takes one first.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    /** setPercent */ public void method_5408(float percent) { this.percent = percent; }
    /** setName */ public void method_5413(class_2561 name) { this.name = name; }
    /** setColor */ public void method_5416(class_1260 color) { this.color = color; }

    /** BossBar.Color */
    public enum class_1260 {
        /** RED */ field_5784, /** GREEN */ field_5785, /** YELLOW */ field_5782, /** PURPLE */ field_5783
    }

    /** BossBar.Style */
    public enum class_1261 {
        /** NOTCHED_10 */ field_5791
    }
}
