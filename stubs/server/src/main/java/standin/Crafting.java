// Stand-in for the Paper server: crafting tables, crafters and recipe matching. Not the real server.
package standin;

/** Recipe matching and the crafting blocks (placeholder). */
final class Crafting {
    private Crafting() {
    }

    /** The console's lines for crafting (placeholder). */
    static void install(Console console) {
    }
}
