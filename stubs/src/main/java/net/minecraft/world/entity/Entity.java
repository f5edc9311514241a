// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    public static final String ID_TAG = "id";

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    protected String stringUUID = uuid.toString();
    protected final RandomSource random = RandomSource.create();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot, xRot;
    public float yRotO, xRotO;
    public double xo, yo, zo, xOld, yOld, zOld;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision, verticalCollisionBelow;
    public boolean hasImpulse;
    public boolean noPhysics;
    public int tickCount;
    public float fallDistance;
    public int invulnerableTime;
    protected boolean firstTick = true;
    protected boolean wasTouchingWater;
    protected boolean wasEyeInWater;
    private boolean wasInLava;
    private int remainingFireTicks;
    private boolean invulnerable, noGravity, shiftKeyDown, sprinting, swimming;
    private Pose pose = Pose.STANDING;
    @Nullable private Component customName;
    private boolean customNameVisible;
    @Nullable private RemovalReason removalReason;
    private CompoundTag persistentData;
    private int airSupply = 300;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        setPos(0, 0, 0);
    }

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; this.stringUUID = uuid.toString(); }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RandomSource getRandom() { return random; }
    @Nullable public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public DamageSources damageSources() { return level.damageSources(); }

    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", getX())
                + ", y=" + String.format("%.2f", getY()) + ", z=" + String.format("%.2f", getZ()) + "]";
    }

    // ---- names ----
    public Component getName() {
        Component c = getCustomName();
        return c != null ? c : getTypeName();
    }
    protected Component getTypeName() { return type.getDescription(); }
    /**
     * Returns the bare name, while the game wraps it with team formatting, a hover event and the
     * UUID as insertion text.
     */
    public Component getDisplayName() { return getName(); }
    @Nullable public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public String getScoreboardName() { return stringUUID; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- position ----
    public Vec3 position() { return position; }
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /**
     * The partial tick is ignored and the current eye position is returned; the game interpolates
     * between the previous and current position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    public BlockPos blockPosition() { return blockPosition; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public BlockPos getOnPos() { return BlockPos.containing(getX(), getY() - 0.2, getZ()); }
    public BlockState getBlockStateOn() { return level.getBlockState(getOnPos()); }

    public void setPosRaw(double x, double y, double z) {
        if (position.x != x || position.y != y || position.z != z) {
            position = new Vec3(x, y, z);
            blockPosition = BlockPos.containing(x, y, z);
        }
    }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        setPosRaw(x, y, z);
        setBoundingBox(dimensions.makeBoundingBox(x, y, z));
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPosRaw(x, y, z);
        xo = xOld = x; yo = yOld = y; zo = zOld = z;
        setYRot(yRot); setXRot(xRot);
        yRotO = yRot; xRotO = xRot;
        setPos(x, y, z);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, getYRot(), getXRot()); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) { moveTo(x, y, z, yRot, xRot); }
    public void absMoveTo(double x, double y, double z) { moveTo(x, y, z); }
    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
        fallDistance = 0;
    }

    // ---- rotation ----
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public float getYHeadRot() { return 0f; }
    public void setYHeadRot(float rot) { }
    public void setYBodyRot(float rot) { }
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public final Vec3 calculateViewVector(float xRot, float yRot) {
        float f = xRot * ((float) Math.PI / 180f);
        float g = -yRot * ((float) Math.PI / 180f);
        float h = (float) Math.cos(g), i = (float) Math.sin(g), j = (float) Math.cos(f), k = (float) Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public Vec3 getLookAngle() { return calculateViewVector(getXRot(), getYRot()); }


    // ---- distance ----
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public boolean closerThan(Entity other, double dist) { return distanceToSqr(other) < dist * dist; }
    public boolean closerThan(Entity other, double horizontal, double vertical) {
        double dx = other.getX() - getX(), dy = other.getY() - getY(), dz = other.getZ() - getZ();
        return dx * dx + dz * dz < horizontal * horizontal && dy * dy < vertical * vertical;
    }

    // ---- bounding box / dimensions ----
    public final AABB getBoundingBox() { return bb; }
    public final void setBoundingBox(AABB bb) { this.bb = bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }

    // ---- motion ----
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void addDeltaMovement(Vec3 v) { setDeltaMovement(deltaMovement.add(v)); }
    public void push(double x, double y, double z) { setDeltaMovement(deltaMovement.add(x, y, z)); hasImpulse = true; }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }

    /** True when the block cell stops movement: a non-empty collision shape, except open doors/gates/trapdoors. */
    public static boolean blocksMovement(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // Open doors and trapdoors count as passable here, though in the game they keep a thin
        // collision shape.
        if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) return false;
        // Any non-empty shape makes its whole cell solid, so a slab stops an entity as a full
        // block would, unlike the game's exact shapes.
        return !state.getCollisionShape(level, pos).isEmpty();
    }

    /** True when no blocking cell intersects {@code box}, ignoring cells the entity already overlapped at {@code origin} (so it can move out of them). */
    private boolean boxFree(AABB box, @Nullable AABB origin) {
        int x0 = Mth.floor(box.minX + 1.0E-7), x1 = Mth.floor(box.maxX - 1.0E-7);
        int y0 = Mth.floor(box.minY + 1.0E-7), y1 = Mth.floor(box.maxY - 1.0E-7);
        int z0 = Mth.floor(box.minZ + 1.0E-7), z1 = Mth.floor(box.maxZ - 1.0E-7);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (blocksMovement(level, p.set(x, y, z)) && (origin == null || !origin.intersects(x, y, z, x + 1, y + 1, z + 1))) return false;
        return true;
    }

    /** Largest move along one axis (0=x,1=y,2=z) that keeps the box out of blocking cells. */
    private double clipAxis(AABB box, int axis, double d, AABB origin) {
        if (d == 0.0) return 0.0;
        double sign = Math.signum(d);
        double done = 0.0, remaining = Math.abs(d);
        while (remaining > 1.0E-7) {
            double stepLen = Math.min(remaining, 0.25);
            double step = sign * stepLen;
            AABB moved = axis == 0 ? box.move(done + step, 0, 0) : axis == 1 ? box.move(0, done + step, 0) : box.move(0, 0, done + step);
            if (boxFree(moved, origin)) { done += step; remaining -= stepLen; continue; }
            // blocked within this step: stop at the cell boundary
            double edge;
            if (axis == 0) edge = sign > 0 ? Math.floor(box.maxX + done + step) - box.maxX : Math.ceil(box.minX + done + step) - box.minX;
            else if (axis == 1) edge = sign > 0 ? Math.floor(box.maxY + done + step) - box.maxY : Math.ceil(box.minY + done + step) - box.minY;
            else edge = sign > 0 ? Math.floor(box.maxZ + done + step) - box.maxZ : Math.ceil(box.minZ + done + step) - box.minZ;
            if (sign > 0 ? edge > done : edge < done) {
                AABB e = axis == 0 ? box.move(edge, 0, 0) : axis == 1 ? box.move(0, edge, 0) : box.move(0, 0, edge);
                if (boxFree(e, origin)) done = edge;
            }
            break;
        }
        return done;
    }

    /**
     * A simplified move that clips each axis cell by cell, with no step-up onto blocks, block
     * speed factor or block effects, unlike the game's move.
     */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            horizontalCollision = verticalCollision = false;
            return;
        }
        AABB box = getBoundingBox();
        AABB origin = box.deflate(1.0E-4);
        double dy = clipAxis(box, 1, movement.y, origin);
        box = box.move(0, dy, 0);
        double dx = clipAxis(box, 0, movement.x, origin);
        box = box.move(dx, 0, 0);
        double dz = clipAxis(box, 2, movement.z, origin);
        box = box.move(0, 0, dz);
        boolean xHit = Math.abs(dx - movement.x) > 1.0E-5, zHit = Math.abs(dz - movement.z) > 1.0E-5;
        boolean yHit = Math.abs(dy - movement.y) > 1.0E-5;
        setPos((box.minX + box.maxX) / 2.0, box.minY, (box.minZ + box.maxZ) / 2.0);
        horizontalCollision = xHit || zHit;
        verticalCollision = yHit;
        verticalCollisionBelow = yHit && movement.y < 0.0;
        // Also counts as grounded when there is no vertical movement and a blocking cell lies 0.01
        // below, where the game grounds only on a downward collision.
        setOnGround(verticalCollisionBelow || (movement.y == 0.0 && !boxFree(getBoundingBox().move(0, -0.01, 0), null)));
        checkFallDamage(dy, onGround(), getBlockStateOn(), getOnPos());
        Vec3 dm = getDeltaMovement();
        if (xHit || zHit) setDeltaMovement(xHit ? 0.0 : dm.x, dm.y, zHit ? 0.0 : dm.z);
        if (yHit) setDeltaMovement(getDeltaMovement().multiply(1.0, 0.0, 1.0));
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) {
            if (fallDistance > 0.0f) {
                // Calls causeFallDamage directly; the game goes through the landed-on block's
                // fallOn, so hay bales, slime and beds change nothing here.
                causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            }
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) { return false; }
    public void resetFallDistance() { fallDistance = 0.0f; }

    // ---- fluids ----
    public boolean isInWater() { return wasTouchingWater; }
    public boolean isInLava() { return wasInLava; }
    public boolean isUnderWater() { return wasEyeInWater; }
    public boolean isEyeInFluid(TagKey<Fluid> tag) {
        BlockPos eye = BlockPos.containing(getX(), getEyeY(), getZ());
        return level.getFluidState(eye).is(tag);
    }
    private boolean touchingFluid(TagKey<Fluid> tag) {
        AABB box = getBoundingBox().deflate(0.001);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(box.minX); x <= Mth.floor(box.maxX); x++)
            for (int y = Mth.floor(box.minY); y <= Mth.floor(box.maxY); y++)
                for (int z = Mth.floor(box.minZ); z <= Mth.floor(box.maxZ); z++)
                    if (level.getFluidState(p.set(x, y, z)).is(tag)) return true;
        return false;
    }
    /**
     * Any overlap with a fluid cell counts, regardless of fluid height, and flowing fluid never
     * pushes the entity, unlike the game.
     */
    protected void updateFluidStates() {
        boolean water = touchingFluid(FluidTags.WATER);
        if (water) { fallDistance = 0; clearFire(); }
        wasTouchingWater = water;
        wasInLava = touchingFluid(FluidTags.LAVA);
        if (wasInLava) fallDistance *= 0.5f;
        wasEyeInWater = isEyeInFluid(FluidTags.WATER);
    }

    /**
     * Any colliding block at eye level counts, where the game asks whether the block suffocates,
     * so glass counts as a wall here.
     */
    public boolean isInWall() {
        if (noPhysics) return false;
        double w = getBbWidth() * 0.8f / 2.0;
        AABB eye = new AABB(getX() - w, getEyeY() - 1.0E-6, getZ() - w, getX() + w, getEyeY() + 1.0E-6, getZ() + w);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Mth.floor(eye.minX); x <= Mth.floor(eye.maxX); x++)
            for (int y = Mth.floor(eye.minY); y <= Mth.floor(eye.maxY); y++)
                for (int z = Mth.floor(eye.minZ); z <= Mth.floor(eye.maxZ); z++) {
                    p.set(x, y, z);
                    BlockState s = level.getBlockState(p);
                    if (!s.isAir() && blocksMovement(level, p)) return true;
                }
        return false;
    }

    // ---- fire ----
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20f)); }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) remainingFireTicks = ticks; }
    public void clearFire() { remainingFireTicks = 0; }
    /**
     * Always false here; the game returns the entity type's fire immunity.
     */
    public boolean fireImmune() { return false; }

    // ---- flags ----
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isInvulnerable() { return invulnerable; }
    /** A sleeper lies in a 0.2-block box on its bed; other poses keep the type's size. */
    public void setPose(Pose pose) {
        this.pose = pose;
        dimensions = pose == Pose.SLEEPING ? new EntityDimensions(0.2f, 0.2f, 0.2f) : type.getDimensions();
        setBoundingBox(dimensions.makeBoundingBox(getX(), getY(), getZ()));
    }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public boolean isSpectator() { return false; }
    public boolean isAttackable() { return true; }
    public boolean isPassenger() { return false; }
    public void stopRiding() { }
    /**
     * Always false, as this stub has no teams.
     */
    public boolean isAlliedTo(Entity other) { return false; }

    // ---- life cycle ----
    public boolean isAlive() { return !isRemoved(); }
    public final boolean isRemoved() { return removalReason != null; }
    /**
     * Only records the first reason; the game also dismounts passengers and tells the level to
     * remove the entity, which does not happen here.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public void onAddedToLevel() { }
    public void onRemovedFromLevel() { }

    public void tick() { baseTick(); }

    public void baseTick() {
        tickCount++;
        xo = xOld = getX(); yo = yOld = getY(); zo = zOld = getZ();
        xRotO = getXRot(); yRotO = getYRot();
        updateFluidStates();
        if (!level.isClientSide) {
            if (remainingFireTicks > 0) {
                if (fireImmune()) remainingFireTicks = Math.max(0, remainingFireTicks - 4);
                else {
                    if (remainingFireTicks % 20 == 0 && !isInLava()) hurt(damageSources().onFire(), 1.0f);
                    remainingFireTicks--;
                }
            }
            if (isInLava()) {
                lavaHurt();
                fallDistance *= 0.5f;
            }
        }
        if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
        firstTick = false;
    }

    public void lavaHurt() {
        if (!fireImmune()) {
            igniteForSeconds(15f);
            hurt(damageSources().lava(), 4.0f);
        }
    }

    protected void onBelowWorld() { discard(); }

    // ---- interaction / damage ----
    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Unlike the game, creative-player sources do not bypass invulnerability, and fire or fall
     * damage is not refused for fire-immune or fall-immune types.
     */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public boolean killedEntity(ServerLevel level, LivingEntity victim) { return true; }
    public void playerTouch(Player player) { }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public void handleEntityEvent(byte event) { }
    public void playSound(SoundEvent sound, float volume, float pitch) { }
    public void playSound(SoundEvent sound) { }

    @Nullable public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0f); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0f); }
    @Nullable public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // ---- persistence ----
    public boolean save(CompoundTag tag) {
        if (isRemoved() && !removalReason.shouldSave()) return false;
        String id = getEncodeId();
        if (id == null) return false;
        tag.putString(ID_TAG, id);
        saveWithoutId(tag);
        return true;
    }

    @Nullable public final String getEncodeId() {
        if (!type.canSerialize()) return null;
        var key = EntityType.getKey(type);
        return key == null ? null : key.toString();
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        ListTag pos = new ListTag();
        pos.add(DoubleTag.valueOf(getX())); pos.add(DoubleTag.valueOf(getY())); pos.add(DoubleTag.valueOf(getZ()));
        tag.put("Pos", pos);
        ListTag motion = new ListTag();
        motion.add(DoubleTag.valueOf(deltaMovement.x)); motion.add(DoubleTag.valueOf(deltaMovement.y)); motion.add(DoubleTag.valueOf(deltaMovement.z));
        tag.put("Motion", motion);
        ListTag rot = new ListTag();
        rot.add(FloatTag.valueOf(getYRot())); rot.add(FloatTag.valueOf(getXRot()));
        tag.put("Rotation", rot);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", getUUID());
        // The name is saved as plain text and read back as a literal, so colour and other
        // formatting are lost; the game stores it as JSON.
        if (customName != null) tag.putString("CustomName", customName.getString());
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rot = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Values are taken as stored; the game zeroes motion components above 10 in magnitude,
        // clamps the position to world limits and rejects non-finite values.
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) {
            double x = pos.getDouble(0), y = pos.getDouble(1), z = pos.getDouble(2);
            setPosRaw(x, y, z);
            xo = xOld = x; yo = yOld = y; zo = zOld = z;
        }
        if (rot.size() == 2) {
            setYRot(rot.getFloat(0)); setXRot(rot.getFloat(1));
            yRotO = getYRot(); xRotO = getXRot();
            setYHeadRot(getYRot()); setYBodyRot(getYRot());
        }
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) setUUID(tag.getUUID("UUID"));
        if (tag.contains("CustomName", Tag.TAG_STRING)) customName = Component.literal(tag.getString("CustomName"));
        customNameVisible = tag.getBoolean("CustomNameVisible");
        noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) persistentData = tag.getCompound("NeoForgeData").copy();
        setPos(getX(), getY(), getZ());
        readAdditionalSaveData(tag);
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean save;

        /**
         * The destroy flag is dropped, so there is no shouldDestroy() as in the game.
         */
        RemovalReason(boolean destroy, boolean save) { this.save = save; }

        public boolean shouldSave() { return save; }
    }
}
