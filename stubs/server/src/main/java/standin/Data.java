// Stand-in for the Paper server: block data. Not the real server.
package standin;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/** A block type with its properties (placeholder). */
final class Data implements BlockData {
    private final Material material;

    Data(Material material) {
        this.material = material;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        return material.getKey().asString();
    }

    @Override
    public Data clone() {
        return new Data(material);
    }

    @Override
    public boolean matches(BlockData data) {
        return data != null && data.getAsString().equals(getAsString());
    }
}
