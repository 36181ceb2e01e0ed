package javax.wireless.messaging;

/**
 * Stand-in for the WMA (JSR 120) message type, which MicroEmulator does not ship.
 */
public interface Message {
}
