// Stand-in for commons-id's uuid.UUID (no registry here serves commons-id): a random UUID from java.util.UUID.
package org.apache.commons.id.uuid;

import java.nio.ByteBuffer;

public class UUID {
    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public byte[] getRawBytes() {
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }
}
