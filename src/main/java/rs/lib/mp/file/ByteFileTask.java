/*
 * A base task that carries a byte array payload and is bound at construction to the thread from
 * Platform.getThread. Subclasses store the bytes with setData, and getData returns null until
 * then.
 */
package rs.lib.mp.file;

import rs.lib.mp.task.Task;

import core.Platform;

public abstract class ByteFileTask extends Task {
    private byte[] data;

    public ByteFileTask() {
        super(Platform.getThread());
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }
}
