// Stand-in for the Paper server: the view of a crafting grid. Not the real server.
package standin;

/** A crafting grid above the player's inventory. */
class CraftingView extends View {
    CraftingView(StandinPlayer player, CraftingGrid grid, String title) {
        super(player, grid, title);
    }
}
