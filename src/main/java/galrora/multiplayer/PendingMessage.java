/*
 * Pairs a sender id with its message bytes in final fields; the array is stored as given.
 */
package galrora.multiplayer;

public final class PendingMessage {
  public final String source;
  public final byte[] data;

  public PendingMessage(String source, byte[] data) {
    this.source = source;
    this.data = data;
  }
}
