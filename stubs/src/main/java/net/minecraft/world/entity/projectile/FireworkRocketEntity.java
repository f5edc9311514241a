// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Rises, speeding up, for 10*(1+flight)+rand ticks, then bursts (entity event 17) and is gone; harmless. */
public class FireworkRocketEntity extends Projectile {
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        int flight = 1;
        Fireworks fw = stack.get(DataComponents.FIREWORKS);
        if (fw != null) flight += fw.flightDuration();
        setDeltaMovement(new Vec3((getRandom().nextFloat() - getRandom().nextFloat()) * 0.0023, 0.05,
                (getRandom().nextFloat() - getRandom().nextFloat()) * 0.0023));
        lifetime = 10 * flight + getRandom().nextInt(6) + getRandom().nextInt(7);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        Vec3 m = getDeltaMovement();
        m = new Vec3(m.x * 1.15, m.y + 0.04, m.z * 1.15);
        setDeltaMovement(m);
        Vec3 next = position().add(m);
        BlockPos bp = BlockPos.containing(next.x, next.y, next.z);
        // Only blocks stop the rocket here, while in the game hitting an entity also makes it
        // burst.
        boolean blocked = !level().getBlockState(bp).getCollisionShape(level(), bp).isEmpty();
        if (!blocked) setPos(next.x, next.y, next.z);
        if (++life > lifetime || blocked) explode();
    }

    private void explode() {
        // This only bursts, while the game also hurts nearby living entities when the rocket
        // carries explosions.
        level().broadcastEntityEvent(this, (byte) 17);
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Life", life);
        tag.putInt("LifeTime", lifetime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getInt("Life");
        lifetime = tag.getInt("LifeTime");
    }
}
