package com.dravorix.cobblemoneconomy.mail;

/** An item package sitting in a player's mailbox. */
public class MailEntry {

    public final long id;
    /** The recipient, or {@code "*"} for a server-wide broadcast. */
    public final String recipient;
    public final String label;
    /** Serialized {@code Items}/{@code Preview} NBT compound. */
    public final String contents;
    public final String sender;
    public final long createdAt;
    /**
     * A value of 0 is what MailManager.sendPreset stores for a preset that never expires.
     */
    public final long expiresAt;

    public MailEntry(long id, String recipient, String label, String contents,
                     String sender, long createdAt, long expiresAt) {
        this.id = id;
        this.recipient = recipient;
        this.label = label;
        this.contents = contents;
        this.sender = sender;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    /**
     * Comparing against the constant first means a null recipient counts as not a broadcast.
     */
    public boolean isBroadcast() {
        return "*".equals(recipient);
    }
}
