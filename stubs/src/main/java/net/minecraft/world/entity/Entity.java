// Stand-in for Minecraft 1.21.1 (something with a place in a level): written from the mod's calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private final UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 vec) {
        return distanceToSqr(vec.x, vec.y, vec.z);
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Always true here, unlike Minecraft, where removal or, for living entities, zero health ends
     * it.
     */
    public boolean isAlive() {
        return true;
    }

    protected Component getTypeName() {
        return Component.translatable(type.getDescriptionId());
    }

    /**
     * Gives the plain type name here, while Minecraft uses any custom name and adds team styling.
     */
    public Component getDisplayName() {
        return getTypeName();
    }
}
