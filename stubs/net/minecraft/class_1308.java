// Stand-in for Minecraft 1.21.1 (net.minecraft.entity.mob.MobEntity).
package net.minecraft;

public class class_1308 extends class_1309 {
    private boolean persistent;
    private class_1309 target;

    public class_1308(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** An entity of a type the stand-ins do not register (Cobblemon's). */
    protected class_1308(class_1937 world) {
        this(null, world);
    }

    /** isPersistent */ public boolean method_5947() { return persistent; }
    /** setPersistent */ public void method_5971() { persistent = true; }
    /** setAiDisabled */ public void method_5977(boolean disabled) { }
    /** getTarget */ public class_1309 method_5968() { return target; }
    /** setTarget */ public void method_5980(class_1309 target) { this.target = target; }
}
