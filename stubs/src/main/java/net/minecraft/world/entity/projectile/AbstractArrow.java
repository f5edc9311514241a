// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Flies with gravity 0.05/tick and drag 0.99 (0.6 in water); hurts the first living entity whose box its path
 * crosses (never its owner) for ceil(speed * baseDamage), or sticks in the first solid block; despawns after 1200
 * ticks in the ground.
 */
public abstract class AbstractArrow extends Projectile {
    public AbstractArrow.Pickup pickup = AbstractArrow.Pickup.DISALLOWED;
    protected boolean inGround;
    private int life;
    private double baseDamage = 2.0;
    @Nullable private BlockPos stuckIn;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        // The pickupItemStack and firedFromWeapon arguments are ignored here. The game keeps the
        // stack to give back on pickup and the weapon for its enchantment effects.
        this(type, level);
        setPos(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level,
                            ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItemStack, firedFromWeapon);
        setOwner(owner);
        if (owner instanceof Player) pickup = AbstractArrow.Pickup.ALLOWED;
    }

    public void setBaseDamage(double damage) { this.baseDamage = damage; }

    public double getBaseDamage() { return baseDamage; }

    @Override
    public void tick() {
        super.tick();
        // Nothing moves on the client here, while the game runs the flight and collision checks on
        // both sides.
        if (level().isClientSide()) return;
        if (inGround) {
            if (stuckIn != null && level().getBlockState(stuckIn).getCollisionShape(level(), stuckIn).isEmpty()) {
                inGround = false;
                // Here the arrow restarts from rest and keeps its ground timer. The game scales
                // the old motion by random factors below 0.2 and resets life to 0.
                setDeltaMovement(Vec3.ZERO);
            } else {
                if (++life >= 1200) discard();
                return;
            }
        }
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        // first solid block along the path (sampled every 0.2 blocks)
        int steps = Math.max(1, (int) Math.ceil(motion.length() / 0.2));
        BlockPos hitBlock = null;
        for (int i = 1; i <= steps; i++) {
            Vec3 p = from.add(motion.scale((double) i / steps));
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            if (!level().getBlockState(bp).getCollisionShape(level(), bp).isEmpty()) {
                hitBlock = bp;
                to = from.add(motion.scale((double) (i - 1) / steps));
                break;
            }
        }
        Entity hit = findHitEntity(from, to);
        if (hit != null) {
            onHitEntity(hit);
            if (isRemoved()) return;
        } else if (hitBlock != null) {
            setPos(to.x, to.y, to.z);
            setDeltaMovement(Vec3.ZERO);
            inGround = true;
            stuckIn = hitBlock;
            return;
        }
        setPos(to.x, to.y, to.z);
        double drag = isInWater() ? 0.6 : 0.99;
        Vec3 m = getDeltaMovement().scale(drag);
        setDeltaMovement(new Vec3(m.x, m.y - 0.05, m.z));
        // This is a fixed floor here. The game uses the dimension's minimum build height minus 64,
        // which is -128 in the Overworld.
        if (getY() < -128) discard();
    }

    /** The nearest hittable living entity whose (slightly grown) box the segment from..to crosses. */
    @Nullable
    protected Entity findHitEntity(Vec3 from, Vec3 to) {
        AABB area = new AABB(Math.min(from.x, to.x), Math.min(from.y, to.y), Math.min(from.z, to.z),
                Math.max(from.x, to.x), Math.max(from.y, to.y), Math.max(from.z, to.z)).inflate(1.0);
        Entity best = null;
        double bestT = Double.MAX_VALUE;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, area, this::canHitEntity)) {
            if (e instanceof Player p && p.isSpectator()) continue;
            double t = segmentHit(e.getBoundingBox().inflate(0.3), from, to);
            if (t >= 0 && t < bestT) { bestT = t; best = e; }
        }
        return best;
    }

    /** Fraction 0..1 along from..to where the segment enters the box, or -1. */
    private static double segmentHit(AABB box, Vec3 from, Vec3 to) {
        double t0 = 0, t1 = 1;
        double[] o = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] lo = {box.minX, box.minY, box.minZ};
        double[] hi = {box.maxX, box.maxY, box.maxZ};
        for (int a = 0; a < 3; a++) {
            if (Math.abs(d[a]) < 1e-9) {
                if (o[a] < lo[a] || o[a] > hi[a]) return -1;
                continue;
            }
            double ta = (lo[a] - o[a]) / d[a], tb = (hi[a] - o[a]) / d[a];
            t0 = Math.max(t0, Math.min(ta, tb));
            t1 = Math.min(t1, Math.max(ta, tb));
            if (t0 > t1) return -1;
        }
        return t0;
    }

    protected void onHitEntity(Entity target) {
        double speed = getDeltaMovement().length();
        // No critical bonus is added here, while in the game a critical arrow adds a random extra
        // amount to this damage.
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
        Entity owner = getOwner();
        if (target.hurt(damageSources().arrow(this, owner != null ? owner : this), (float) damage)) {
            discard();
        } else {
            // blocked (e.g. by a shield or invulnerability): bounce back weakly
            setDeltaMovement(getDeltaMovement().scale(-0.1));
            if (getDeltaMovement().lengthSqr() < 1.0E-7) discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putShort("life", (short) life);
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        life = tag.getShort("life");
        inGround = tag.getBoolean("inGround");
        if (inGround) stuckIn = blockPosition();
        pickup = AbstractArrow.Pickup.byOrdinal(tag.getByte("pickup"));
        if (tag.contains("damage")) baseDamage = tag.getDouble("damage");
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        public static AbstractArrow.Pickup byOrdinal(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal];
        }
    }
}
