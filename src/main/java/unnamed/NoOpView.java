/*
 * Packet handler whose handle method ignores every message passed in.
 */
package unnamed;

public final class 

NoOpView extends PacketHandler {

    public final void handle(Message message) {
    }

}
