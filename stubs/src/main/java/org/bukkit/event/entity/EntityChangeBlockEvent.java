// Stand-in for the Bukkit API, written for ZenreVia's build and the stand-in server; not the real library.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;

public class EntityChangeBlockEvent extends Event {
    private final EntityType entityType;
    private final Block block;

    public EntityChangeBlockEvent(EntityType entityType, Block block) {
        this.entityType = entityType;
        this.block = block;
    }

    public EntityType getEntityType() { return entityType; }
    public Block getBlock() { return block; }
}
