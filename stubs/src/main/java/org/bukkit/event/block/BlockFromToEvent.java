// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

/** A liquid in block flows into toBlock. */
public class BlockFromToEvent extends Event {
    private final Block block;
    private final Block toBlock;

    public BlockFromToEvent(Block block, Block toBlock) {
        this.block = block;
        this.toBlock = toBlock;
    }

    public Block getBlock() { return block; }
    public Block getToBlock() { return toBlock; }
}
