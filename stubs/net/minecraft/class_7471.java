// Stand-in for Minecraft 1.21.1 (net.minecraft.network.message.SignedMessage): a chat message.
package net.minecraft;

public record class_7471(String content) {

    /** getSignedContent */
    public String method_44862() {
        return content;
    }
}
