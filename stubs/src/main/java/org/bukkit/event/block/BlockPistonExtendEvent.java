// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;

public class BlockPistonExtendEvent extends Event {
    private final List<Block> blocks;
    private final BlockFace direction;

    public BlockPistonExtendEvent(List<Block> blocks, BlockFace direction) {
        this.blocks = blocks;
        this.direction = direction;
    }

    /** The blocks the piston moves. */
    public List<Block> getBlocks() { return blocks; }

    /** The way the moved blocks go. */
    public BlockFace getDirection() { return direction; }
}
