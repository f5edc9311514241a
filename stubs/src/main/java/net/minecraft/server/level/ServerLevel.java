// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import com.mojang.logging.LogUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.StandInGenerator;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.slf4j.Logger;

/**
 * The overworld. Blocks = seeded generator + a map of changed cells; heightmaps and sky light come from those;
 * block light from the light-giving cells placed. Saves under the world folder:
 * {@code level_blocks.dat} (seed, time, changed cells, block entities), {@code entities.dat}, {@code data/*.dat}.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final Path worldDir;
    private final StandInGenerator generator;
    private final RegistryAccess.Frozen registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final DimensionDataStorage dataStorage;
    private final Map<Long, BlockState> changed = new HashMap<>();
    private final Map<Long, Integer> changedTop = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<Long> lightSources = new HashSet<>();
    private final Set<Long> randomTicking = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Map<Integer, Entity> byId = new HashMap<>();
    private long gameTime, dayTime;
    private boolean entitiesLoaded, newWorld;
    @Nullable private BlockPos spawn;

    public ServerLevel(MinecraftServer server, long seed, Path worldDir) {
        super(Level.OVERWORLD, false, RandomSource.create());
        this.server = server;
        this.worldDir = worldDir;
        this.dataStorage = new DimensionDataStorage(worldDir.resolve("data"), registryAccess);
        CompoundTag saved = read(worldDir.resolve("level_blocks.dat"));
        if (saved != null && saved.contains("Seed")) seed = saved.getLong("Seed");
        this.generator = new StandInGenerator(seed);
        this.newWorld = saved == null;
        if (saved != null) loadBlocks(saved);
    }

    public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public RegistryAccess registryAccess() { return registryAccess; }
    @Override public RecipeManager getRecipeManager() { return server.getRecipeManager(); }
    @Override public GameRules getGameRules() { return server.getGameRules(); }
    @Override public int getSeaLevel() { return StandInGenerator.SEA_LEVEL; }
    /**
     * Difficulty is fixed at easy, with zero inhabited time and full moon brightness, where the
     * game uses the world's difficulty setting, the chunk's inhabited time and the moon phase.
     */
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(Difficulty.EASY, getDayTime(), 0L, 1.0F);
    }

    // ---- time
    @Override public long getGameTime() { return gameTime; }
    @Override public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { this.dayTime = time; }
    /** Stand-in: the world clock lives here (H1's ServerLevelData forwards to it). */
    public void setGameTime(long time) { this.gameTime = time; }

    /**
     * The game reads the spawn from stored world data, but here it is searched once per run and
     * never saved. Each ring has an even radius from 0 to 62 and is sampled at even x and z
     * offsets. The first column whose top sits on grass wins, otherwise the top at the origin. The
     * spawn check in each loop header stops the outer loops after the inner break.
     */
    public BlockPos getSharedSpawnPos() {
        if (spawn == null) {
            for (int r = 0; r < 64 && spawn == null; r += 2)
                for (int dx = -r; dx <= r && spawn == null; dx += 2)
                    for (int dz = -r; dz <= r; dz += 2) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos top = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, new BlockPos(dx, 0, dz));
                        if (getBlockState(top.below()).is(net.minecraft.world.level.block.Blocks.GRASS_BLOCK)) { spawn = top; break; }
                    }
            if (spawn == null) spawn = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.ZERO);
        }
        return spawn;
    }

    // ---- blocks
    private static long column(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = changed.get(pos.asLong());
        return s != null ? s : generator.getBlockState(pos.getX(), pos.getY(), pos.getZ());
    }
    @Override public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override @Nullable public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }

    /**
     * Unlike in the game, a change triggers no neighbour or shape updates, light updates or client
     * packets: only the piston bit of flags is read, and recursionLeft is unused.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        store(pos, state);
        if (old.is(BlockTags.LOGS) && !state.is(BlockTags.LOGS))
            for (BlockPos p : BlockPos.betweenClosed(pos.offset(-5, -5, -5), pos.offset(5, 5, 5)))
                if (getBlockState(p).getBlock() instanceof LeavesBlock) randomTicking.add(p.asLong());
        old.onRemove(this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (!getBlockState(pos).is(state.getBlock())) return true;
        state.onPlace(this, pos, old, false);
        if (state.hasBlockEntity()) {
            BlockEntity be = getBlockEntity(pos);
            if (be == null || !be.getType().isValid(state)) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            } else be.setBlockState(state);
        }
        return true;
    }

    private void store(BlockPos pos, BlockState state) {
        long key = pos.asLong();
        if (state == generator.getBlockState(pos.getX(), pos.getY(), pos.getZ())) changed.remove(key);
        else changed.put(key, state);
        changedTop.merge(column(pos.getX(), pos.getZ()), pos.getY(), Math::max);
        if (state.getLightEmission() > 0) lightSources.add(key); else lightSources.remove(key);
        // Only cells stored through this method, plus the leaves that setBlock adds, are ever
        // random-ticked. Untouched generated blocks such as leaves or grass never are, while the
        // game random-ticks blocks in every loaded section.
        if (state.isRandomlyTicking()) randomTicking.add(key); else randomTicking.remove(key);
        BlockEntity be = blockEntities.get(key);
        if (be != null) be.setBlockState(state);
    }

    @Override public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.asLong());
        if (be != null) be.setRemoved();
    }
    @Override public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        be.clearRemoved();
        BlockEntity old = blockEntities.put(be.getBlockPos().asLong(), be);
        if (old != null && old != be) old.setRemoved();
    }

    @Override public int getHeight(Heightmap.Types type, int x, int z) {
        int gen = generator.height(type, x, z);
        Integer top = changedTop.get(column(x, z));
        if (top == null) return gen;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = Math.max(gen, top + 1); y > getMinBuildHeight(); y--)
            if (type.isOpaque().test(getBlockState(p.set(x, y - 1, z)))) return y;
        return getMinBuildHeight();
    }

    /** Sky light: 15 where the sky is open, 14 beside an open column, else 0. Block light: emitters minus distance. */
    @Override public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (canSeeSky(pos)) return 15;
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.Plane.HORIZONTAL)
                if (canSeeSky(pos.relative(d))) return 14;
            return 0;
        }
        int best = 0;
        for (long key : lightSources) {
            BlockPos src = BlockPos.of(key);
            // Distance is Manhattan and ignores any blocks in between, unlike the game's light
            // engine, which spreads light around blocks that occlude it.
            int light = getBlockState(src).getLightEmission() - src.distManhattan(pos);
            if (light > best) best = light;
        }
        return best;
    }

    // ---- entities
    private void ensureEntitiesLoaded() {
        if (entitiesLoaded) return;
        entitiesLoaded = true;
        CompoundTag saved = read(worldDir.resolve("entities.dat"));
        if (saved != null) {
            ListTag list = saved.getList("Entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag t = list.getCompound(i);
                EntityType.create(t, this).ifPresent(e -> addEntity(e, true));
            }
        } else if (newWorld) {
            // Starting animals appear only once, when a new world first loads its entities, up to
            // 16 blocks from spawn on dry ground; the game spawns them per chunk during
            // generation.
            placeStartingAnimals();
        }
    }

    private void placeStartingAnimals() {
        BlockPos s = getSharedSpawnPos();
        EntityType<?>[] kinds = {EntityType.COW, EntityType.COW, EntityType.PIG, EntityType.PIG, EntityType.SHEEP, EntityType.SHEEP,
                EntityType.SHEEP, EntityType.CHICKEN, EntityType.CHICKEN, EntityType.WOLF, EntityType.WOLF};
        for (EntityType<?> kind : kinds) {
            int x = s.getX() + random.nextInt(33) - 16, z = s.getZ() + random.nextInt(33) - 16;
            BlockPos p = getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (!getFluidState(p.below()).isEmpty()) continue;
            Entity e = kind.create(this, null, p, MobSpawnType.CHUNK_GENERATION, false, false);
            if (e != null) addFreshEntity(e);
        }
    }

    @Override public boolean addFreshEntity(Entity entity) {
        ensureEntitiesLoaded();
        return addEntity(entity, false);
    }

    private boolean addEntity(Entity entity, boolean loadedFromDisk) {
        if (entity.isRemoved() || byUuid.containsKey(entity.getUUID())) return false;
        EntityJoinLevelEvent event = NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk));
        if (event.isCanceled()) return false;
        if (entity.level() != this) entity.setLevel(this);
        entities.add(entity);
        byUuid.put(entity.getUUID(), entity);
        byId.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    private void dropRemoved() {
        for (var it = entities.iterator(); it.hasNext(); ) {
            Entity e = it.next();
            if (!e.isRemoved()) continue;
            it.remove();
            if (byUuid.get(e.getUUID()) == e) byUuid.remove(e.getUUID());
            if (byId.get(e.getId()) == e) byId.remove(e.getId());
            e.onRemovedFromLevel();
        }
    }

    public Iterable<Entity> getAllEntities() { ensureEntitiesLoaded(); return new ArrayList<>(entities); }
    @Nullable public Entity getEntity(UUID uuid) {
        ensureEntitiesLoaded();
        Entity e = byUuid.get(uuid);
        return e != null && !e.isRemoved() ? e : null;
    }
    @Override @Nullable public Entity getEntity(int id) {
        ensureEntitiesLoaded();
        Entity e = byId.get(id);
        return e != null && !e.isRemoved() ? e : null;
    }
    @Override public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        ensureEntitiesLoaded();
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && predicate.test(e)) out.add(e);
        return out;
    }
    @Override public List<ServerPlayer> players() {
        ensureEntitiesLoaded();
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    /**
     * Nothing is sent, and this returns 0 and the overload below returns false, whereas the game
     * returns how many players received the particles or whether this player did.
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) { return 0; }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) { return false; }

    // ---- tick
    /** One tick: clocks, block entities (furnaces), random ticks (crops, saplings), then every entity with its tick events. */
    public void tick(BooleanSupplier hasTimeLeft) {
        ensureEntitiesLoaded();
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        // Only furnace-type block entities are ticked; others that tick in the game, such as
        // hoppers, stand still here.
        for (BlockEntity be : new ArrayList<>(blockEntities.values()))
            if (!be.isRemoved() && be instanceof AbstractFurnaceBlockEntity f)
                AbstractFurnaceBlockEntity.serverTick(this, f.getBlockPos(), f.getBlockState(), f);
        int speed = getGameRules().getInt(GameRules.RULE_RANDOMTICKING);
        if (speed > 0)
            for (long key : new ArrayList<>(randomTicking)) {
                // Each tracked block ticks with chance speed/4096 per tick, so 3/4096 at the
                // default rule value. That matches the per-block rate of the game, which picks
                // speed random positions in each 4096-block section.
                if (random.nextInt(4096) >= speed) continue;
                BlockPos pos = BlockPos.of(key);
                BlockState s = getBlockState(pos);
                if (s.isRandomlyTicking()) s.randomTick(this, pos, random);
            }
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isRemoved()) continue;
            EntityTickEvent.Pre pre = NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e));
            if (((ICancellableEvent) pre).isCanceled()) continue;
            e.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        }
        dropRemoved();
    }

    // ---- save / load
    /** Writes changed blocks, block entities and clocks, the entities (players excluded) and the saved data. */
    public void saveAll() {
        ensureEntitiesLoaded();
        try {
            Files.createDirectories(worldDir);
            CompoundTag level = new CompoundTag();
            level.putLong("Seed", generator.seed());
            level.putLong("GameTime", gameTime);
            level.putLong("DayTime", dayTime);
            Map<BlockState, Integer> palette = new LinkedHashMap<>();
            ListTag cells = new ListTag();
            for (Map.Entry<Long, BlockState> e : changed.entrySet()) {
                CompoundTag c = new CompoundTag();
                c.putLong("P", e.getKey());
                c.putInt("S", palette.computeIfAbsent(e.getValue(), s -> palette.size()));
                cells.add(c);
            }
            ListTag pal = new ListTag();
            for (BlockState s : palette.keySet()) pal.add(writeState(s));
            level.put("Palette", pal);
            level.put("Blocks", cells);
            ListTag bes = new ListTag();
            for (BlockEntity be : blockEntities.values()) bes.add(be.saveWithFullMetadata(registryAccess));
            level.put("BlockEntities", bes);
            NbtIo.writeCompressed(level, worldDir.resolve("level_blocks.dat"));

            CompoundTag ents = new CompoundTag();
            ListTag list = new ListTag();
            for (Entity e : entities) {
                if (e.isRemoved() || e instanceof Player) continue;
                CompoundTag t = new CompoundTag();
                if (e.save(t)) list.add(t);
            }
            ents.put("Entities", list);
            NbtIo.writeCompressed(ents, worldDir.resolve("entities.dat"));
            dataStorage.save();
        } catch (IOException ex) {
            LOGGER.error("Failed to save level to {}", worldDir, ex);
        }
    }

    @Nullable
    private static CompoundTag read(Path file) {
        if (!Files.isRegularFile(file)) return null;
        try {
            return NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
        } catch (IOException ex) {
            LOGGER.error("Failed to read {}", file, ex);
            return null;
        }
    }

    private void loadBlocks(CompoundTag level) {
        gameTime = level.getLong("GameTime");
        dayTime = level.getLong("DayTime");
        ListTag pal = level.getList("Palette", Tag.TAG_COMPOUND);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < pal.size(); i++) palette.add(readState(pal.getCompound(i)));
        ListTag cells = level.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < cells.size(); i++) {
            CompoundTag c = cells.getCompound(i);
            int idx = c.getInt("S");
            if (idx >= 0 && idx < palette.size()) store(BlockPos.of(c.getLong("P")), palette.get(idx));
        }
        ListTag bes = level.getList("BlockEntities", Tag.TAG_COMPOUND);
        for (int i = 0; i < bes.size(); i++) {
            CompoundTag t = bes.getCompound(i);
            BlockPos pos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            BlockEntity be = BlockEntity.loadStatic(pos, getBlockState(pos), t, registryAccess);
            if (be != null) setBlockEntity(be);
        }
        for (Map.Entry<Long, BlockState> e : changed.entrySet())
            if (e.getValue().hasBlockEntity() && !blockEntities.containsKey(e.getKey())) {
                BlockEntity be = ((EntityBlock) e.getValue().getBlock()).newBlockEntity(BlockPos.of(e.getKey()), e.getValue());
                if (be != null) setBlockEntity(be);
            }
    }

    private static CompoundTag writeState(BlockState s) {
        CompoundTag t = new CompoundTag();
        t.putString("Name", BuiltInRegistries.BLOCK.getKey(s.getBlock()).toString());
        CompoundTag props = new CompoundTag();
        for (Map.Entry<Property<?>, Comparable<?>> e : s.getValues().entrySet()) props.putString(e.getKey().getName(), name(e.getKey(), e.getValue()));
        if (!props.isEmpty()) t.put("Properties", props);
        return t;
    }
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    private static BlockState readState(CompoundTag t) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(t.getString("Name")));
        BlockState s = block.defaultBlockState();
        CompoundTag props = t.getCompound("Properties");
        for (String key : props.getAllKeys()) {
            Property<?> p = block.getStateDefinition().getProperty(key);
            if (p != null) s = with(s, p, props.getString(key));
        }
        return s;
    }
    private static <T extends Comparable<T>> BlockState with(BlockState s, Property<T> p, String value) {
        return p.getValue(value).map(v -> s.setValue(p, v)).orElse(s);
    }
}
