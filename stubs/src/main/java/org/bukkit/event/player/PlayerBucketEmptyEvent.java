// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerBucketEmptyEvent extends Event {
    private final Player player;
    private final Block blockClicked;
    private final BlockFace blockFace;

    public PlayerBucketEmptyEvent(Player player, Block blockClicked, BlockFace blockFace) {
        this.player = player;
        this.blockClicked = blockClicked;
        this.blockFace = blockFace;
    }

    public Player getPlayer() { return player; }
    public Block getBlockClicked() { return blockClicked; }
    public BlockFace getBlockFace() { return blockFace; }
}
