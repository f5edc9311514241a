/*
 * Entry point for the mod. The constructor attaches the entity, memory and item registers and a
 * common config to the mod bus. Nested subscribers then give the entity type its attributes, put
 * its spawn egg in the spawn-egg tab and bind its renderer on the client. On the game bus, an
 * /otherplayers command tree reports on loaded entities, the GenePool and Settlements saved data,
 * and SimulationRunner. Also on the game bus, new server-side entities are filtered: trophy armor
 * stands are refused, and monsters get a goal to hunt these entities.
 */
package org.dalnozo;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.dalnozo.client.OtherPlayerRenderer;
import org.dalnozo.entity.OtherPlayerEntity;
import org.dalnozo.entity.Personality;
import org.dalnozo.evo.EvolutionConfig;
import org.dalnozo.evo.GenePool;
import org.dalnozo.registry.ModEntities;
import org.dalnozo.registry.ModItems;
import org.dalnozo.registry.ModMemories;
import org.dalnozo.simulation.SimulationRunner;
import org.dalnozo.social.Settlements;
import org.slf4j.Logger;

@Mod(OtherPlayerMod.MODID)
public class OtherPlayerMod {
	public static final String MODID = "other_player";
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Each register must be attached to this bus here, before registry events fire. The get()
	 * calls in ModEvents and ClientModEvents read entries that only exist once these registers
	 * have run.
	 */
	public OtherPlayerMod(IEventBus modEventBus, ModContainer modContainer) {
		modEventBus.addListener(this::commonSetup);
		ModEntities.ENTITY_TYPES.register(modEventBus);
		ModMemories.MEMORY_MODULE_TYPES.register(modEventBus);
		ModItems.ITEMS.register(modEventBus);
		// COMMON config is loaded on both the client and the server, using the spec held in
		// Config.SPEC.
		modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
	}

	private void commonSetup(FMLCommonSetupEvent event) {
		LOGGER.info("OtherPlayer common setup");
	}

	@EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD)
	public static class ModEvents {

		@SubscribeEvent
		public static void onEntityAttributes(EntityAttributeCreationEvent event) {
			// Every living entity type needs an attribute set before it can spawn. Its values come
			// from OtherPlayerEntity.createAttributes().
			event.put(ModEntities.OTHER_PLAYER.get(), OtherPlayerEntity.createAttributes().build());
		}

		@SubscribeEvent
		public static void onCreativeTabs(BuildCreativeModeTabContentsEvent event) {
			// The event fires once for each creative tab. The key check adds the egg only to the
			// spawn-egg tab.
			if (event.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
				event.accept(ModItems.OTHER_PLAYER_SPAWN_EGG.get());
			}
		}
	}

	/**
	 * Dist.CLIENT keeps this class, and so the renderer it names, from being loaded on a dedicated
	 * server.
	 */
	@EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientModEvents {
		@SubscribeEvent
		public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
			event.registerEntityRenderer(ModEntities.OTHER_PLAYER.get(), OtherPlayerRenderer::new);
		}
	}

	/**
	 * The game bus carries the world-side events used below: command registration and entities
	 * joining a level.
	 */
	@EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.GAME)
	public static class ForgeEvents {

		/** Lets monsters target the nearest OtherPlayer. */
		static class TargetOtherPlayerGoal extends NearestAttackableTargetGoal<OtherPlayerEntity> {
			/**
			 * The third argument is mustSee, so a monster only picks an OtherPlayerEntity it can
			 * currently see.
			 */
			TargetOtherPlayerGoal(net.minecraft.world.entity.monster.Monster mob) {
				super(mob, OtherPlayerEntity.class, true);
			}
		}

		@SubscribeEvent
		public static void onRegisterCommands(RegisterCommandsEvent event) {
			// Command tree: the root and genes list loaded entities, genes pool dumps the saved
			// pool, and genes reset and sim need permission level 2. Brigadier bounds sim ticks to
			// 1..20,000,000 and perRealTick to 1..2000, which defaults to 100 when left out. Each
			// executor returns a count that callers can read as the command result.
			event.getDispatcher().register(Commands.literal("otherplayers")
					.requires(s -> s.hasPermission(0))
					.executes(ctx -> {
						int count = 0;
						for (ServerLevel sl : ctx.getSource().getServer().getAllLevels()) {
							for (var e : sl.getAllEntities()) {
								if (e instanceof OtherPlayerEntity o) {
									count++;
									ctx.getSource().sendSuccess(() -> Component.literal(o.describe())
											.withStyle(o.getPersonality().colour()), false);
								}
							}
						}
						// The lambda below needs an effectively final copy, because count changes
						// inside the loop.
						int total = count;
						ctx.getSource().sendSuccess(() -> Component.literal("Total OtherPlayers loaded: " + total)
								.withStyle(ChatFormatting.GOLD), false);
						return total;
					})
					.then(Commands.literal("genes")
							.executes(ctx -> {
								int count = 0;
								for (ServerLevel sl : ctx.getSource().getServer().getAllLevels()) {
									for (var e : sl.getAllEntities()) {
										if (e instanceof OtherPlayerEntity o) {
											count++;
											ctx.getSource().sendSuccess(() -> Component.literal(o.describeGenes())
													.withStyle(o.getPersonality().colour()), false);
										}
									}
								}
								return count;
							})
							.then(Commands.literal("pool")
									.executes(ctx -> {
										GenePool pool = GenePool.get(ctx.getSource().getServer());
										// A one-element array lets the forEach lambda add to a
										// running total that a plain local could not.
										int[] total = {0};
										pool.buckets().forEach((personality, entries) -> {
											ctx.getSource().sendSuccess(() -> Component.literal(
													personality.label() + " bucket (" + entries.size() + "):")
													.withStyle(personality.colour()), false);
											for (GenePool.Entry entry : entries) {
												total[0]++;
												ctx.getSource().sendSuccess(() -> Component.literal(String.format(
														"  fitness %.1f | %d rules",
														entry.fitness(), entry.genome().rules().size()))
														.withStyle(ChatFormatting.GRAY), false);
											}
										});
										ctx.getSource().sendSuccess(() -> Component
												.literal("Gene pool total: " + total[0])
												.withStyle(ChatFormatting.GOLD), false);
										return total[0];
									}))
							.then(Commands.literal("reset")
									.requires(s -> s.hasPermission(2))
									.executes(ctx -> {
										// clear() reports how many genomes it dropped. Passing
										// true to sendSuccess also tells other operators about the
										// wipe.
										int removed = GenePool.get(ctx.getSource().getServer()).clear();
										ctx.getSource().sendSuccess(() -> Component.literal(
												"Gene pool cleared (" + removed + " genomes removed). "
														+ "New spawns reseed from baseline.")
														.withStyle(ChatFormatting.GOLD), true);
										return removed;
									})))
					.then(Commands.literal("stats")
							.executes(ForgeEvents::statsCommand))
					.then(Commands.literal("rules")
							.executes(ForgeEvents::rulesCommand))
					.then(Commands.literal("settlements")
							.executes(ForgeEvents::settlementsCommand))
					.then(Commands.literal("sim")
							.requires(s -> s.hasPermission(2))
							.executes(ctx -> simStatus(ctx.getSource()))
							.then(Commands.literal("status")
									.executes(ctx -> simStatus(ctx.getSource())))
							.then(Commands.literal("stop")
									.executes(ctx -> simStop(ctx.getSource())))
							.then(Commands.argument("ticks", com.mojang.brigadier.arguments.LongArgumentType.longArg(1, 20_000_000))
									.executes(ctx -> simStart(ctx.getSource(),
											com.mojang.brigadier.arguments.LongArgumentType.getLong(ctx, "ticks"), 100))
									.then(Commands.argument("perRealTick",
											com.mojang.brigadier.arguments.IntegerArgumentType.integer(1, 2000))
											.executes(ctx -> simStart(ctx.getSource(),
													com.mojang.brigadier.arguments.LongArgumentType.getLong(ctx, "ticks"),
													com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "perRealTick")))))));
		}

		private static int simStart(CommandSourceStack source, long ticks, int batch) {
			// The run is bound to the dimension of whoever issued the command, so a console source
			// uses the level its position sits in.
			SimulationRunner.start(source.getLevel().dimension(), ticks, batch);
			source.sendSuccess(() -> Component.literal("Simulation started: " + ticks
					+ " ticks at up to " + batch + " per server tick.").withStyle(ChatFormatting.AQUA), true);
			return 1;
		}

		private static int simStatus(CommandSourceStack source) {
			source.sendSuccess(() -> Component.literal(SimulationRunner.status())
					.withStyle(ChatFormatting.AQUA), false);
			// The result is 1 while a run is active and 0 otherwise, so scripts can test the
			// state.
			return SimulationRunner.running() ? 1 : 0;
		}

		private static int simStop(CommandSourceStack source) {
			SimulationRunner.stop();
			source.sendSuccess(() -> Component.literal(SimulationRunner.status())
					.withStyle(ChatFormatting.YELLOW), true);
			return 1;
		}

		/** /otherplayers settlements — who has banded into colonies, with full roster. */
		private static int settlementsCommand(CommandContext<CommandSourceStack> ctx) {
			CommandSourceStack src = ctx.getSource();
			Settlements data = Settlements.get(src.getServer());
			java.util.List<Settlements.Settlement> all = data.all();
			// With no settlements the command returns 0 and prints only this hint.
			if (all.isEmpty()) {
				src.sendSuccess(() -> Component.literal(
						"No bands or settlements yet — lonely survivors form them.")
						.withStyle(ChatFormatting.DARK_GRAY), false);
				return 0;
			}
			for (Settlements.Settlement s : all) {
				StringBuilder members = new StringBuilder();
				// Each member UUID is looked up in every loaded level. Members not loaded anywhere
				// show as "?", and the leader gets a trailing "*".
				for (UUID id : s.members) {
					String name = "?";
					for (ServerLevel sl : src.getServer().getAllLevels()) {
						if (sl.getEntity(id) instanceof OtherPlayerEntity e) {
							name = e.getGamertag() + (s.isLeader(id) ? "*" : "");
							break;
						}
					}
					if (members.length() > 0) members.append(", ");
					members.append(name);
				}
				// Known spots are summed over every list in the knowledge map. Two lists of 3 and
				// 4 entries give 7.
				int known = s.knowledge.values().stream().mapToInt(java.util.List::size).sum();
				String line = String.format("%s | %s | %s %s | %d members: %s | %d idols | %d known spots | %d tasks done",
						s.displayName(),
						s.settled ? "settled (" + s.charter.name().toLowerCase() + ")" : "on the road",
						s.dimension.location().getPath(), s.center.toShortString(),
						s.members.size(), members, s.idols.size(), known, s.tasksCompleted);
				src.sendSuccess(() -> Component.literal(line)
						.withStyle(s.settled ? ChatFormatting.GOLD : ChatFormatting.YELLOW), false);
				// Project progress inline: kind, where, and the live score.
				ServerLevel sl = src.getServer().getLevel(s.dimension);
				// Only hall, field and palisade are shown, in that order, and kinds with no stored
				// position are skipped.
				StringBuilder structs = new StringBuilder();
				for (String kind : new String[]{"hall", "field", "palisade"}) {
					BlockPos at = s.structures.get(kind);
					if (at == null) continue;
					// If the settlement's level is not loaded, progress shows as 0. Otherwise a
					// score of 0.375 prints as "38%". The protected cells are recomputed for each
					// kind.
					double p = sl == null ? 0.0
							: org.dalnozo.entity.behavior.SharedBlueprints.progress(sl, s, kind,
									org.dalnozo.social.SettlementTasks.protectedCells(sl, s));
					if (structs.length() > 0) structs.append(", ");
					structs.append(kind).append(' ').append(at.toShortString())
							.append(String.format(" %.0f%%", p * 100));
				}
				// The buildings line is sent only when at least one structure has a position.
				if (structs.length() > 0) {
					String sLine = "   buildings: " + structs;
					src.sendSuccess(() -> Component.literal(sLine)
							.withStyle(ChatFormatting.GRAY), false);
				}
				for (Settlements.Task t : s.tasks) {
					String who = "open";
					// An unclaimed task reads "open". A task claimed by an entity not loaded in
					// any level reads "?".
					if (t.claimedBy != null) {
						who = "?";
						for (ServerLevel l2 : src.getServer().getAllLevels())
							if (l2.getEntity(t.claimedBy) instanceof OtherPlayerEntity e) {
								who = e.getGamertag();
								break;
							}
					}
					String tLine = "   task #" + t.id + " " + t.describe() + " — " + who;
					src.sendSuccess(() -> Component.literal(tLine)
							.withStyle(ChatFormatting.DARK_GRAY), false);
				}
			}
			// The result is the number of settlements listed, both settled ones and bands on the
			// road.
			return all.size();
		}

		/** /otherplayers stats — world-wide evolution summary. */
		private static int statsCommand(CommandContext<CommandSourceStack> ctx) {
			CommandSourceStack src = ctx.getSource();
			src.sendSuccess(() -> Component.literal("── Evolution ──")
					.withStyle(ChatFormatting.GOLD), false);
			src.sendSuccess(() -> Component.literal(String.format(
					"enabled=%s  decisionInterval=%dt  pool/bucket=%d  perPersonality=%s",
					EvolutionConfig.enabled, EvolutionConfig.decisionIntervalTicks,
					EvolutionConfig.poolSizePerBucket, EvolutionConfig.perPersonalityBuckets))
					.withStyle(ChatFormatting.GRAY), false);
			src.sendSuccess(() -> Component.literal(String.format(
					"crossover=%.2f  mutation=%.2f (add=%.2f drop=%.2f action=%.2f σ=%.2f)  maxRules=%d  maxDepth=%d",
					EvolutionConfig.crossoverRate, EvolutionConfig.mutationRate,
					EvolutionConfig.mutAddRule, EvolutionConfig.mutRemoveRule,
					EvolutionConfig.mutAction, EvolutionConfig.mutThresholdSigma,
					EvolutionConfig.maxRules, EvolutionConfig.maxConditionDepth))
					.withStyle(ChatFormatting.GRAY), false);
			src.sendSuccess(() -> Component.literal(String.format(
					"fitness weights: survival/s=%.1f  resources=%.1f  shelter=%.1f  descendants=%.1f",
					EvolutionConfig.wSurvivalPerSecond, EvolutionConfig.wResources,
					EvolutionConfig.wShelter, EvolutionConfig.wDescendants))
					.withStyle(ChatFormatting.GRAY), false);

			// Loaded population by personality and current intent.
			Map<Personality, Integer> byPersonality = new EnumMap<>(Personality.class);
			// The EnumMap lists personalities in enum order, and the TreeMap sorts intent ids
			// alphabetically, so the output order is stable between runs.
			Map<String, Integer> intentTally = new TreeMap<>();
			int[] loaded = {0};
			for (ServerLevel sl : src.getServer().getAllLevels()) {
				for (var e : sl.getAllEntities()) {
					if (e instanceof OtherPlayerEntity o) {
						loaded[0]++;
						byPersonality.merge(o.getPersonality(), 1, Integer::sum);
						// Entities with no current intent are counted together under "(none)".
						String intent = o.currentIntent() == null ? "(none)" : o.currentIntent().id;
						intentTally.merge(intent, 1, Integer::sum);
					}
				}
			}
			src.sendSuccess(() -> Component.literal("── Population (loaded: " + loaded[0] + ") ──")
					.withStyle(ChatFormatting.GOLD), false);
			byPersonality.forEach((p, n) -> src.sendSuccess(() -> Component.literal("  " + p.label() + ": " + n)
					.withStyle(p.colour()), false));
			StringBuilder intents = new StringBuilder("intents:");
			intentTally.forEach((k, v) -> intents.append(' ').append(k).append('=').append(v));
			src.sendSuccess(() -> Component.literal(intents.toString())
					.withStyle(ChatFormatting.AQUA), false);

			// Gene pool summary per bucket.
			GenePool pool = GenePool.get(src.getServer());
			src.sendSuccess(() -> Component.literal("── Gene pool ──")
					.withStyle(ChatFormatting.GOLD), false);
			int[] poolTotal = {0};
			pool.buckets().forEach((p, entries) -> {
				// Empty buckets are skipped and add nothing to poolTotal. If every bucket is
				// empty, the notice below is printed.
				if (entries.isEmpty()) return;
				poolTotal[0] += entries.size();
				// Fitnesses 10 and 20 give "best 20.0 | avg 15.0".
				double best = entries.stream().mapToDouble(GenePool.Entry::fitness).max().orElse(0);
				double avg = entries.stream().mapToDouble(GenePool.Entry::fitness).average().orElse(0);
				src.sendSuccess(() -> Component.literal(String.format("  %s: %d genomes | best %.1f | avg %.1f",
						p.label(), entries.size(), best, avg))
						.withStyle(p.colour()), false);
			});
			if (poolTotal[0] == 0) {
				src.sendSuccess(() -> Component.literal("  (empty — no deaths recorded yet)")
						.withStyle(ChatFormatting.DARK_GRAY), false);
			}
			// The result is the number of loaded entities, not the number of genomes in the pool.
			return loaded[0];
		}

		/** /otherplayers rules — dump the genome of the nearest loaded OtherPlayer. */
		private static int rulesCommand(CommandContext<CommandSourceStack> ctx) {
			CommandSourceStack src = ctx.getSource();
			Vec3 origin = src.getPosition();
			OtherPlayerEntity nearest = null;
			double bestSq = Double.MAX_VALUE;
			for (ServerLevel sl : src.getServer().getAllLevels()) {
				for (var e : sl.getAllEntities()) {
					if (e instanceof OtherPlayerEntity o) {
						// One in another dimension ranks behind every one in the source's own.
						double d = sl == src.getLevel() ? o.position().distanceToSqr(origin) : Double.MAX_VALUE / 2;
						if (d < bestSq) {
							bestSq = d;
							nearest = o;
						}
					}
				}
			}
			if (nearest == null) {
				src.sendSuccess(() -> Component.literal("No OtherPlayers loaded.")
						.withStyle(ChatFormatting.RED), false);
				return 0;
			}
			// The lambdas below need a final reference, and nearest is reassigned inside the loop.
			OtherPlayerEntity target = nearest;
			src.sendSuccess(() -> Component.literal(target.describeGenes())
					.withStyle(target.getPersonality().colour()), false);
			// Each rule line from the genome is indented by two spaces under the gene summary.
			for (String line : target.genomeRuleLines()) {
				src.sendSuccess(() -> Component.literal("  " + line)
						.withStyle(ChatFormatting.GRAY), false);
			}
			return 1;
		}

		@SubscribeEvent
		public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
			// Only the server side is filtered. Client-side joins pass through untouched.
			if (event.getLevel().isClientSide()) {
				return;
			}
			// Cancelling the event keeps any armor stand whose custom name ends in "'s trophy"
			// from being added to the level.
			if (event.getEntity() instanceof ArmorStand stand && stand.hasCustomName()
					&& stand.getCustomName().getString().endsWith("'s trophy")) {
				event.setCanceled(true);
				return;
			}
			if (event.getEntity() instanceof net.minecraft.world.entity.monster.Monster monster) {
				// Skip if the goal is already there, so rejoining the level never duplicates it.
				boolean alreadyAdded = monster.targetSelector.getAvailableGoals().stream()
						.anyMatch(g -> g.getGoal() instanceof TargetOtherPlayerGoal);
				if (!alreadyAdded) {
					// Priority 3 in the target selector, where lower numbers run first, so goals
					// with numbers 0 to 2 are weighed ahead of this one.
					monster.targetSelector.addGoal(3, new TargetOtherPlayerGoal(monster));
				}
			}
		}
	}
}
