/*
 * Pairs a sender id with the bytes it sent; both fields are fixed at construction.
 */
package com.meltevel.battlegame.bindings;

public final class PendingMessage {

	public final String source;
	public final byte[] data;

	public PendingMessage(String source, byte[] data) {
		this.source = source;
		this.data = data;

	}

}
