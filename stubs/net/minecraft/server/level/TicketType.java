// Stand-in for Minecraft's chunk ticket kinds (what keeps chunks loaded, and for how long in ticks).
package net.minecraft.server.level;

public final class TicketType {
    public static final TicketType PORTAL = new TicketType("portal", 300);
    public static final TicketType ENDER_PEARL = new TicketType("ender_pearl", 40);

    public final String name;
    public final long timeout;

    private TicketType(String name, long timeout) {
        this.name = name;
        this.timeout = timeout;
    }

    @Override public String toString() { return name; }
}
