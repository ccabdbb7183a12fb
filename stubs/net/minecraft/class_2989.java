// Stand-in for Minecraft 1.21.1 (net.minecraft.server.ServerAdvancementLoader): the host loads no advancements.
package net.minecraft;

public class class_2989 {

    /** get */
    public class_8779 method_12896(class_2960 id) {
        return null;
    }
}
