/*
 * Defines a mob that belongs to one player and can follow, wait, walk to a target or guard. It can
 * also be fed, dance, show a reply and keep a short dialogue log. Most visible state lives in the
 * synced entity data keys declared at the top and is read and written through getters and setters.
 * Skills, dialogue, feed attempts, the goto target, the guard position and stall tracking live in
 * plain fields. Each tick, when the level's f_46443_ flag is false, growth scale, movement and
 * needs are updated in that order. Feeding starts in the interaction handler and fans out into
 * healing, effects, growth, affection, hunger and events, while m_7380_ and m_7378_ write and read
 * the persisted subset through a CompoundTag.
 */
package com.veldazo.customsoul.entity;

import com.mojang.datafixers.util.Pair;
import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.agent.AgentTeleportation;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.event.AgentAffectionChangedEvent;
import com.veldazo.customsoul.api.event.AgentDanceEvent;
import com.veldazo.customsoul.api.event.AgentFedEvent;
import com.veldazo.customsoul.api.event.AgentMoodChangedEvent;
import com.veldazo.customsoul.brain.DialogueHistoryEntry;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.goal.AgentActivityGoal;
import com.veldazo.customsoul.entity.goal.AgentGuardGoal;
import com.veldazo.customsoul.item.AgentGiftItem;
import com.veldazo.customsoul.gameplay.affection.AffectionLevel;
import com.veldazo.customsoul.gameplay.affection.AffectionSystem;
import com.veldazo.customsoul.gameplay.mood.Mood;
import com.veldazo.customsoul.gameplay.mood.MoodSystem;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.registry.ModTriggers;
import com.veldazo.customsoul.resource.LocalResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public final class AgentEntity extends PathfinderMob {
    /**
     * Each key below is registered against this class and given its default in m_8097_; the
     * getters read these, so a new key also needs a default there and, if it should persist,
     * entries in m_7380_ and m_7378_.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135041_);
    private static final EntityDataAccessor<String> AVATAR_ID = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> PERSONA_ID = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> INSTANCE_NAME = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> MOVE_STATE = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> LATEST_REPLY = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> REPLY_VISIBLE_UNTIL = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> AVATAR_SCALE = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> GROWTH_SCALE = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> FEED_COUNT = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> AFFECTION = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> HUNGER = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ENERGY = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<String> DANCE_PROJECT = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> DANCE_START_TICK = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Boolean> DANCE_LOOP = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> DANCE_SPEED = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Boolean> DANCE_CAMERA = SynchedEntityData.m_135353_(AgentEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Cap on dialogueHistory; appendDialogue drops the oldest entries past it, and m_7378_ loads
     * only the newest this many.
     */
    private static final int MAX_HISTORY_ENTRIES = 20;
    /**
     * Name of the compound inside getPersistentData() that maps each owner's UUID string to the
     * game tick their feed cooldown ends.
     */
    private static final String FEED_COOLDOWNS_KEY = "CustomSoulFeedCooldowns";
    /**
     * A LinkedHashSet keeps insertion order, so m_7380_ writes skills in the order they were
     * enabled.
     */
    private final Set<String> enabledSkills = new LinkedHashSet<>();
    /**
     * Counts refused feeds per owner while the cooldown is active; it lives only in memory and is
     * cleared by the next successful feed.
     */
    private final Map<UUID, Integer> feedAttempts = new HashMap<>();
    private final List<DialogueHistoryEntry> dialogueHistory = new ArrayList<>();
    /**
     * Destination for GOTO; setMoveState clears it for any other state, and tickMovementState
     * drops to IDLE when it is null.
     */
    private Vec3 gotoTarget;
    /**
     * Set once by markSpawnEventPosted and saved as SpawnEventPosted, so the spawn event is not
     * posted again after a reload.
     */
    private boolean spawnEventPosted;

    /** 目标导航卡住检测 */
    private double lastDistanceSqr = Double.MAX_VALUE;
    /**
     * -1 marks that needs have not been settled yet, so tickNeeds uses a one-tick baseline instead
     * of the whole world time.
     */
    private long lastNeedsTick = -1L;
    /**
     * Long.MIN_VALUE means never praised; recentlyPraised checks for it before subtracting, so the
     * subtraction never runs on the sentinel.
     */
    private long lastPraiseTick = Long.MIN_VALUE;

    /** 守卫位置，null 表示未守卫 */
    private BlockPos guardPos;

    /** 上次广播的情绪（仅服务端更新） */
    private Mood lastMood = Mood.CONTENT;
    /**
     * Number of consecutive ticks in which trackProgressAndRecover saw no real gain toward the
     * current target.
     */
    private int stalledTicks;
    /**
     * Earliest game tick at which another cross-dimension teleport may be tried; it starts at 0,
     * so the first attempt is allowed at once.
     */
    private long nextCrossDimensionAttemptTick;

    /**
     * Seeds the default skill set; m_7378_ clears it and refills it from the saved list, so these
     * defaults apply only to a fresh entity.
     */
    public AgentEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        enabledSkills.add("core.follow");
        enabledSkills.add("core.wait");
        enabledSkills.add("core.come");
        enabledSkills.add("core.goto");
        enabledSkills.add("core.goto_dimension");
        enabledSkills.add("core.look_around");
        enabledSkills.add("core.dance");
        this.m_21530_();
    }

    /**
     * Adds three base attribute values on top of Mob's defaults; the registry code that builds the
     * entity type reads them.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.30D).m_22268_(Attributes.f_22277_, 32.0D);
    }

    /**
     * Adds goals by priority. FloatGoal sits at 0; guard comes before the idle activity, which
     * comes before the two look goals, and lower numbers take precedence when goals compete.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new AgentGuardGoal(this));
        this.f_21345_.m_25352_(7, new AgentActivityGoal(this));
        this.f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
    }

    /**
     * Off-hand clicks pass. A non-owner gets a status message and FAIL. A gift is passed on,
     * edible items are fed when feeding is on, and anything else selects this agent for the owner.
     */
    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // Ownership is checked before the held item, so a non-owner can neither feed nor select
        // the agent.
        if (!isOwnedBy(player)) {
            if (!this.m_9236_().f_46443_) {
                player.m_5661_(Component.m_237115_("command.customsoul.not_owner"), true);
            }
            return InteractionResult.FAIL;
        }
        ItemStack stack = player.m_21120_(hand);
        // A gift passes, so the host hands it on to the gift item's own interaction.
        if (stack.m_41720_() instanceof AgentGiftItem) return InteractionResult.PASS;
        // Feeding needs the config switch and food that either gives nutrition or carries at least
        // one effect; other items fall through to selection.
        FoodProperties food = stack.getFoodProperties(player);
        if (CustomSoulConfig.get().feeding.enabled && hasNutritionOrEffect(food)) {
            if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer owner) {
                feed(owner, stack, food);
            }
            // Both sides return the same m_19078_ result; only the side with f_46443_ false
            // actually feeds.
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        if (!this.m_9236_().f_46443_ && player instanceof ServerPlayer owner) {
            AgentSelection.select(owner, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    /**
     * Static form of the feeding test in the interaction handler: null or empty stacks, a null
     * player or disabled feeding all give false.
     */
    public static boolean isFeedItem(ItemStack stack, Player player) {
        if (stack == null || stack.m_41619_() || player == null || !CustomSoulConfig.get().feeding.enabled) return false;
        return hasNutritionOrEffect(stack.getFoodProperties(player));
    }

    /**
     * Feeds the agent from the owner's held stack. It either refuses because of the cooldown or
     * goes on to heal, apply effects, grow, raise affection, update hunger and energy, fire the
     * trigger and event, consume one item, and play sounds, particles and a message.
     */
    private void feed(ServerPlayer owner, ItemStack stack, FoodProperties food) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        long now = level.m_46467_();
        UUID ownerId = owner.m_20148_();
        // The cooldown only blocks feeding when growth is disabled; with growth on, every feed
        // goes through, although the cooldown is still recorded below.
        if (!CustomSoulConfig.get().feeding.growthEnabled && now < getFeedCooldown(ownerId)) {
            int attempts = feedAttempts.merge(ownerId, 1, Integer::sum);
            // The first refusal, the second, and the third and later each pick their own message
            // key; the counter keeps rising until a feed succeeds.
            Component message = Component.m_237115_(attempts == 1 ? "message.customsoul.feed_full" : attempts == 2 ? "message.customsoul.feed_full_again" : "message.customsoul.feed_full_stop");
            owner.m_5661_(message, true);
            this.m_5496_(SoundEvents.f_12321_, 0.6F, 1.1F);
            // The particle count grows with attempts and caps at 5: one attempt gives 2, and four
            // or more give 5.
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.65, this.m_20189_(), Math.min(5, attempts + 1), 0.25, 0.15, 0.25, 0.01);
            return;
        }
        feedAttempts.remove(ownerId);
        // Seconds become ticks at 20 per second; for example, cooldownSeconds 30 at tick 1000
        // stores 1600.
        setFeedCooldown(ownerId, now + CustomSoulConfig.get().feeding.cooldownSeconds * 20L, now);
        // sourceFoodItem is taken before the held stack is shrunk further down, so the event and
        // the item particles still have the food when the last one is eaten.
        ItemStack sourceFoodItem = stack.m_255036_(1);
        // Nutrition above 4 is capped, so a 6-point food passes 4 to m_5634_.
        if (food.m_38744_() > 0) this.m_5634_(Math.min(4.0F, food.m_38744_()));
        applyFoodEffects(food);
        // FeedingGrowth picks the next count, and setFeedCount re-syncs the growth scale right
        // away.
        if (CustomSoulConfig.get().feeding.growthEnabled) setFeedCount(FeedingGrowth.nextFeedCount(getFeedCount()));
        // Counts as positive only if some effect's m_19544_().m_19486_() is true; this flag and
        // nutrition decide the favorite bonus.
        boolean positiveEffect = food.m_38749_().stream().anyMatch(effect -> effect != null && effect.getFirst() != null && effect.getFirst().m_19544_().m_19486_());
        boolean favorite = AffectionSystem.isFavoriteFood(food.m_38744_(), positiveEffect);
        applyAffection(favorite ? AffectionSystem.Interaction.FAVORITE_FEED : AffectionSystem.Interaction.FEED, owner);
        applyMeal(food.m_38744_());
        ModTriggers.fire(owner, "first_feed");
        MinecraftForge.EVENT_BUS.post(new AgentFedEvent(new EntityAgentHandle(this), owner, sourceFoodItem.m_41777_(), favorite));
        // The stack is shrunk only when the owner's m_150110_().f_35937_ ability flag is false.
        if (!owner.m_150110_().f_35937_) stack.m_41774_(1);
        this.m_5496_(SoundEvents.f_11912_, 1.0F, 0.9F + this.m_217043_().m_188501_() * 0.2F);
        level.m_5594_(null, this.m_20183_(), SoundEvents.f_11871_, SoundSource.NEUTRAL, 0.55F, 1.25F);
        level.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, sourceFoodItem), this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.45, this.m_20189_(), 8, 0.28, 0.2, 0.28, 0.08);
        level.m_8767_(ParticleTypes.f_123750_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.7, this.m_20189_(), 6, 0.35, 0.25, 0.35, 0.02);
        level.m_8767_(ParticleTypes.f_123748_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.55, this.m_20189_(), 7, 0.4, 0.3, 0.4, 0.04);
        // Both messages show the affection after applyAffection ran, together with the level's
        // translated name.
        owner.m_5661_(favorite ? Component.m_237110_("message.customsoul.feed_success_favorite", getAffection(), Component.m_237115_(getAffectionLevel().translationKey()).getString()) : Component.m_237110_("message.customsoul.feed_success", getAffection(), Component.m_237115_(getAffectionLevel().translationKey()).getString()), true);
    }

    /**
     * Effects with a chance of 1 or more always apply; any other effect applies when a random
     * float falls below its chance, so 0.3 lands about three times in ten.
     */
    private void applyFoodEffects(FoodProperties food) {
        for (Pair<MobEffectInstance, Float> effect : food.m_38749_()) {
            if (effect == null || effect.getFirst() == null) continue;
            if (effect.getSecond() >= 1.0F || this.m_217043_().m_188501_() < effect.getSecond()) {
                this.m_7292_(new MobEffectInstance(effect.getFirst()));
            }
        }
    }

    /**
     * Null food gives false; otherwise positive nutrition or one non-null effect is enough.
     */
    private static boolean hasNutritionOrEffect(FoodProperties food) {
        return food != null && (food.m_38744_() > 0 || food.m_38749_().stream().anyMatch(effect -> effect != null && effect.getFirst() != null));
    }

    /**
     * An owner with no stored entry reads as 0, so now < 0 is false and they are not on cooldown.
     */
    private long getFeedCooldown(UUID ownerId) {
        return getPersistentData().m_128469_(FEED_COOLDOWNS_KEY).m_128454_(ownerId.toString());
    }

    private void setFeedCooldown(UUID ownerId, long untilTick, long now) {
        CompoundTag cooldowns = getPersistentData().m_128469_(FEED_COOLDOWNS_KEY);
        // 清理过期条目，防止 NBT 无限膨胀
        for (String key : List.copyOf(cooldowns.m_128431_())) {
            if (cooldowns.m_128454_(key) <= now) {
                cooldowns.m_128473_(key);
            }
        }
        cooldowns.m_128356_(ownerId.toString(), untilTick);
        // Putting the compound back stores it under the key when it was missing before.
        getPersistentData().m_128365_(FEED_COOLDOWNS_KEY, cooldowns);
    }

    /**
     * Registers every synced key with the default that the getters see until a setter or m_7378_
     * writes it; hunger 20 and energy 100 match the fallbacks used when loading.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(OWNER, Optional.empty());
        this.f_19804_.m_135372_(AVATAR_ID, "customsoul:default");
        this.f_19804_.m_135372_(PERSONA_ID, "customsoul:default");
        this.f_19804_.m_135372_(INSTANCE_NAME, "Agent");
        this.f_19804_.m_135372_(MOVE_STATE, AgentMoveState.IDLE.ordinal());
        this.f_19804_.m_135372_(LATEST_REPLY, "");
        this.f_19804_.m_135372_(REPLY_VISIBLE_UNTIL, 0L);
        this.f_19804_.m_135372_(AVATAR_SCALE, 1.0F);
        this.f_19804_.m_135372_(GROWTH_SCALE, 1.0F);
        this.f_19804_.m_135372_(FEED_COUNT, 0);
        this.f_19804_.m_135372_(AFFECTION, 0);
        this.f_19804_.m_135372_(HUNGER, 20);
        this.f_19804_.m_135372_(ENERGY, 100);
        this.f_19804_.m_135372_(DANCE_PROJECT, "");
        this.f_19804_.m_135372_(DANCE_START_TICK, 0L);
        this.f_19804_.m_135372_(DANCE_LOOP, true);
        this.f_19804_.m_135372_(DANCE_SPEED, 1.0F);
        this.f_19804_.m_135372_(DANCE_CAMERA, false);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Growth is re-synced every tick so a change to the growth config shows without a new
            // feed.
            syncGrowthScale();
            tickMovementState();
            tickNeeds();
        }
    }

    /**
     * WAIT halts navigation every tick, so nothing else keeps the agent walking. IDLE leaves it
     * to the idle activity and guard goals, which issue their own paths.
     */
    private void tickMovementState() {
        // WAIT and IDLE also reset stall tracking, so a later FOLLOW or GOTO starts counting from
        // scratch.
        AgentMoveState state = this.getMoveState();
        if (state == AgentMoveState.WAIT || state == AgentMoveState.IDLE) {
            if (state == AgentMoveState.WAIT) this.f_21344_.m_26573_();
            resetStallTracking();
            return;
        }
        Vec3 target;
        if (state == AgentMoveState.FOLLOW) {
            ServerPlayer owner = getOnlineOwner();
            // With the owner unresolved, navigation stops but the FOLLOW state stays, so following
            // resumes when the owner is found again.
            if (owner == null) {
                this.f_21344_.m_26573_();
                return;
            }
            if (owner.m_9236_() != this.m_9236_()) {
                this.f_21344_.m_26573_();
                // Attempts run at most once every 100 ticks, about five seconds; the time is moved
                // forward before teleporting, so a failed try also waits.
                if (CustomSoulConfig.get().skill.crossDimensionEnabled
                        && this.m_9236_().m_46467_() >= this.nextCrossDimensionAttemptTick
                        && owner.m_9236_() instanceof ServerLevel ownerLevel) {
                    this.nextCrossDimensionAttemptTick = this.m_9236_().m_46467_() + 100L;
                    // FOLLOW is set on the entity held by the returned Optional, not on this
                    // instance.
                    AgentTeleportation.teleport(this, ownerLevel, owner.m_20182_())
                            .ifPresent(agent -> agent.setMoveState(AgentMoveState.FOLLOW));
                }
                return;
            }
            double followDistanceSqr = this.m_20280_(owner);
            // 9.0 is squared distance, so the agent halts within 3 blocks of the owner and
            // restarts once farther away.
            if (followDistanceSqr <= 9.0D) {
                this.f_21344_.m_26573_();
                resetStallTracking();
                return;
            }
            target = owner.m_20182_();
        } else {
            target = gotoTarget;
            if (target == null) {
                this.setMoveState(AgentMoveState.IDLE);
                return;
            }
            // 2.25 is squared distance, so GOTO counts as arrived within 1.5 blocks, and
            // setMoveState then clears the target.
            if (this.m_20182_().m_82557_(target) <= 2.25D) {
                this.setMoveState(AgentMoveState.IDLE);
                return;
            }
        }
        // A path is re-issued every tenth tick or whenever m_26571_ reports true, so a moving
        // owner is tracked without repathing every tick.
        if (this.f_19797_ % 10 == 0 || this.f_21344_.m_26571_()) {
            this.f_21344_.m_26519_(target.f_82479_, target.f_82480_, target.f_82481_, 1.1D);
        }
        trackProgressAndRecover(target);
    }

    /**
     * Progress counts only when squared distance drops by more than 0.25 below the best so far.
     * For example, a best of 100.0 and a new reading of 99.9 adds a stalled tick. After 160 such
     * ticks, about eight seconds, the agent teleports to the target.
     */
    private void trackProgressAndRecover(Vec3 target) {
        double distanceSqr = this.m_20182_().m_82557_(target);
        if (distanceSqr + 0.25D < this.lastDistanceSqr) {
            this.lastDistanceSqr = distanceSqr;
            this.stalledTicks = 0;
            return;
        }
        this.stalledTicks++;
        if (this.stalledTicks < 160) {
            return;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        // A successful teleport ends GOTO, but FOLLOW stays in force; stall tracking resets
        // whether or not the teleport succeeded.
        if (AgentTeleportation.teleport(this, level, target).isPresent() && this.getMoveState() == AgentMoveState.GOTO) {
            this.setMoveState(AgentMoveState.IDLE);
        }
        resetStallTracking();
    }

    private void resetStallTracking() {
        this.lastDistanceSqr = Double.MAX_VALUE;
        this.stalledTicks = 0;
    }

    public UUID getInstanceId() {
        return this.m_20148_();
    }

    /**
     * Returns true only on the first call for this entity, including across saves, so callers can
     * post the spawn event exactly once.
     */
    public boolean markSpawnEventPosted() {
        if (this.spawnEventPosted) return false;
        this.spawnEventPosted = true;
        return true;
    }

    public Optional<UUID> getOwnerUuid() {
        return this.f_19804_.m_135370_(OWNER);
    }

    public void setOwnerUuid(UUID ownerUuid) {
        // A null UUID stores Optional.empty(), which clears the owner.
        this.f_19804_.m_135381_(OWNER, Optional.ofNullable(ownerUuid));
    }

    /**
     * False when there is no owner or the UUIDs differ.
     */
    public boolean isOwnedBy(Player player) {
        return this.getOwnerUuid().filter(player.m_20148_()::equals).isPresent();
    }

    /**
     * The owner is resolved through the server's player lookup; the result is null off a
     * ServerLevel, with no owner, or when the lookup finds no one.
     */
    public ServerPlayer getOnlineOwner() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            return this.getOwnerUuid().map(serverLevel.m_7654_().m_6846_()::m_11259_).orElse(null);
        }
        return null;
    }

    public String getAvatarId() {
        return this.f_19804_.m_135370_(AVATAR_ID);
    }

    /**
     * An invalid id falls back to the default. The base scale comes from the avatar resource, or
     * 1.0 without one, and is clamped to 0.05–16 before m_6210_ is called, as syncGrowthScale also
     * does after a scale change.
     */
    public void setAvatarId(String avatarId) {
        String safe = sanitizeId(avatarId, "customsoul:default");
        this.f_19804_.m_135381_(AVATAR_ID, safe);
        float baseScale = LocalResourceManager.avatar(safe)
                .map(avatar -> avatar.scale())
                .orElse(1.0F);
        this.f_19804_.m_135381_(AVATAR_SCALE, Mth.m_14036_(baseScale, 0.05F, 16.0F));
        this.m_6210_();
    }

    /**
     * Growth never shrinks the agent, since its floor is 1. For example, a base of 0.5 and growth
     * of 2 give 1.0, while 10 and 2 give 20, clamped to 16.
     */
    public float getAvatarScale() {
        try {
            float baseScale = Math.max(0.05F, this.f_19804_.m_135370_(AVATAR_SCALE));
            float growthScale = Math.max(1.0F, this.f_19804_.m_135370_(GROWTH_SCALE));
            return Mth.m_14036_(baseScale * growthScale, 0.05F, 16.0F);
        } catch (RuntimeException ignored) {
            // 尺寸查询可能早于实体数据注册
            return 1.0F;
        }
    }

    /**
     * Negative synced values read as 0 here and in getAffection.
     */
    public int getFeedCount() {
        return Math.max(0, this.f_19804_.m_135370_(FEED_COUNT));
    }

    public int getAffection() {
        return Math.max(0, this.f_19804_.m_135370_(AFFECTION));
    }

    public AffectionLevel getAffectionLevel() {
        return AffectionLevel.of(this.getAffection());
    }

    public boolean isGuarding() {
        return this.guardPos != null;
    }

    public BlockPos getGuardPos() {
        return this.guardPos;
    }

    /**
     * A null position clears guarding; guarding on or off both switch to WAIT, which also stops
     * navigation and, unless the state is GOTO, drops the goto target.
     */
    public void startGuarding(BlockPos pos) {
        this.guardPos = pos == null ? null : pos.m_7949_();
        this.setMoveState(AgentMoveState.WAIT);
    }

    public void stopGuarding() {
        this.guardPos = null;
        this.setMoveState(AgentMoveState.WAIT);
    }

    public int getHunger() {
        return MoodSystem.clamp(this.f_19804_.m_135370_(HUNGER));
    }

    public int getEnergy() {
        return MoodSystem.clamp(this.f_19804_.m_135370_(ENERGY));
    }

    /**
     * Injured means m_21223_() is below 35% of m_21233_(); MoodSystem combines that with hunger,
     * energy, affection and recent praise.
     */
    public Mood getMood() {
        boolean injured = this.m_21223_() < this.m_21233_() * 0.35F;
        return MoodSystem.moodOf(getHunger(), getEnergy(), getAffection(), injured, recentlyPraised());
    }

    /** 进食后更新饱食度与精力。 */
    public void applyMeal(int foodAmount) {
        this.f_19804_.m_135381_(HUNGER, MoodSystem.hungerAfterMeal(getHunger(), foodAmount));
        this.f_19804_.m_135381_(ENERGY, MoodSystem.energyAfterMeal(getEnergy()));
    }

    /**
     * With praise at tick 1000, this holds through tick 1599 and is false from 1600 on.
     */
    private boolean recentlyPraised() {
        if (this.m_9236_() == null || this.lastPraiseTick == Long.MIN_VALUE) return false;
        return this.m_9236_().m_46467_() - this.lastPraiseTick < 600L; // 30 秒内被夸过
    }

    private void tickNeeds() {
        long now = this.m_9236_().m_46467_();
        // 读档/首 tick 的基线，避免把加载到下次 tick 期间的全部时间补结算给需求值。
        long elapsed = this.lastNeedsTick < 0L ? 1L : now - this.lastNeedsTick;
        this.lastNeedsTick = now;
        // The baseline is updated before this return, so a clock that stands still or goes back
        // only shifts the baseline.
        if (elapsed <= 0L) return;
        // 限制单次结算时长，防止数值突变。
        elapsed = Math.min(elapsed, 6000L);
        // Any horizontal movement above 1.0E-6 switches energy from recovery to drain.
        boolean moving = this.m_20184_().m_165925_() > 1.0E-6D;
        // Only whole steps of each rate are settled, so calls every tick still add up.
        this.f_19804_.m_135381_(HUNGER, MoodSystem.hungerAfter(getHunger(), wholeSteps(now - elapsed, now, MoodSystem.TICKS_PER_HUNGER_POINT)));
        // The step size depends on moving, so the drain rate applies while moving and the recovery
        // rate applies at rest.
        this.f_19804_.m_135381_(ENERGY, MoodSystem.energyAfter(getEnergy(), wholeSteps(now - elapsed, now, moving ? MoodSystem.TICKS_PER_ENERGY_POINT : MoodSystem.TICKS_PER_RECOVERY_POINT), moving));

        // The mood is compared on every tick, so praise expiring or health changing can also fire
        // a mood change.
        Mood current = getMood();
        if (current != this.lastMood) {
            Mood previous = this.lastMood;
            this.lastMood = current;
            // Only an owned agent has a handle to post with.
            if (getOwnerUuid().isPresent()) MinecraftForge.EVENT_BUS.post(new AgentMoodChangedEvent(new EntityAgentHandle(this), previous, current));
        }
    }

    /**
     * Returns ticks, not a count: every multiple of stepTicks crossed in (from, to], times
     * stepTicks. With a step of 10, 99→100 gives 10 and 100→101 gives 0, so tick-by-tick calls add
     * up to the same total as one long span.
     */
    private static long wholeSteps(long from, long to, int stepTicks) {
        return (Math.floorDiv(to, stepTicks) - Math.floorDiv(from, stepTicks)) * stepTicks;
    }

    /** 记录一次好感度互动并在等级提升时通知主人。 */
    public AffectionLevel applyAffection(AffectionSystem.Interaction interaction, ServerPlayer owner) {
        // AffectionSystem computes the new value; if it does not change, nothing is written, no
        // event is posted and null is returned.
        int before = getAffection();
        int after = AffectionSystem.apply(before, interaction);
        if (after == before) return null;
        this.f_19804_.m_135381_(AFFECTION, after);
        AffectionLevel reached = AffectionSystem.levelAfter(before, after);
        // Only PRAISE and COMPLIMENT start the praise window that recentlyPraised reads.
        if (interaction == AffectionSystem.Interaction.PRAISE || interaction == AffectionSystem.Interaction.COMPLIMENT) {
            this.lastPraiseTick = this.m_9236_() == null ? Long.MIN_VALUE : this.m_9236_().m_46467_();
        }
        // The event is posted on every change, including changes with no level-up; the owner is
        // notified only when a new level is reached and an owner was passed.
        MinecraftForge.EVENT_BUS.post(new AgentAffectionChangedEvent(new EntityAgentHandle(this), before, after, reached));
        if (reached != null && owner != null) {
            owner.m_5661_(Component.m_237110_("message.customsoul.affection_level_up", getInstanceName(),
                    Component.m_237115_(reached.translationKey()).getString()), false);
            ServerLevel level = (ServerLevel) this.m_9236_();
            level.m_5594_(null, this.m_20183_(), SoundEvents.f_12275_, SoundSource.NEUTRAL, 0.5F, 1.4F);
            level.m_8767_(ParticleTypes.f_123750_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.8,
                    this.m_20189_(), 12, 0.45, 0.35, 0.45, 0.02);
            // The trigger id is "bond_" followed by the reached level's id.
            ModTriggers.fire(owner, "bond_" + reached.id());
        }
        return reached;
    }

    private void setFeedCount(int feedCount) {
        this.f_19804_.m_135381_(FEED_COUNT, Math.max(0, feedCount));
        syncGrowthScale();
    }

    /**
     * With growth disabled the scale returns to 1.0; the 0.0001 tolerance keeps this per-tick call
     * from rewriting the value and calling m_6210_ when nothing changed.
     */
    private void syncGrowthScale() {
        float growth = CustomSoulConfig.get().feeding.growthEnabled ? FeedingGrowth.scaleForFeedCount(getFeedCount()) : 1.0F;
        if (Math.abs(this.f_19804_.m_135370_(GROWTH_SCALE) - growth) > 0.0001F) {
            this.f_19804_.m_135381_(GROWTH_SCALE, growth);
            this.m_6210_();
        }
    }

    /**
     * Scales the dimensions from super by getAvatarScale, so avatar and growth scale both change
     * the size.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return super.m_6972_(pose).m_20388_(this.getAvatarScale());
    }

    public String getPersonaId() {
        return this.f_19804_.m_135370_(PERSONA_ID);
    }

    public void setPersonaId(String personaId) {
        this.f_19804_.m_135381_(PERSONA_ID, sanitizeId(personaId, "customsoul:default"));
    }

    public String getInstanceName() {
        return this.f_19804_.m_135370_(INSTANCE_NAME);
    }

    /**
     * Blank or null names become "Agent"; names are stripped and cut to 64 characters, and the
     * same text is set as the displayed name.
     */
    public void setInstanceName(String name) {
        String safe = name != null && !name.isBlank() ? name.strip() : "Agent";
        safe = safe.substring(0, Math.min(safe.length(), 64));
        this.f_19804_.m_135381_(INSTANCE_NAME, safe);
        this.m_6593_(Component.m_237113_(safe));
        this.m_20340_(true);
    }

    /**
     * The stored ordinal is clamped into range, so an out-of-range value maps to the first or last
     * state.
     */
    public AgentMoveState getMoveState() {
        int index = Mth.m_14045_(this.f_19804_.m_135370_(MOVE_STATE), 0, AgentMoveState.values().length - 1);
        return AgentMoveState.values()[index];
    }

    /**
     * Every state change stops navigation and resets stall tracking; only GOTO keeps the goto
     * target.
     */
    public void setMoveState(AgentMoveState state) {
        this.f_19804_.m_135381_(MOVE_STATE, state.ordinal());
        if (state != AgentMoveState.GOTO) {
            this.gotoTarget = null;
        }
        this.f_21344_.m_26573_();
        resetStallTracking();
    }

    /**
     * MOVE_STATE is written directly, not through setMoveState, so the current path is not
     * stopped; tickMovementState repaths toward the new target.
     */
    public void setGotoTarget(Vec3 target) {
        this.gotoTarget = target;
        this.f_19804_.m_135381_(MOVE_STATE, AgentMoveState.GOTO.ordinal());
        resetStallTracking();
    }

    /**
     * Callers get a read-only view; skills change only through enableSkill and disableSkill.
     */
    public Set<String> getEnabledSkills() {
        return Collections.unmodifiableSet(enabledSkills);
    }

    public boolean isSkillEnabled(String skillId) {
        return enabledSkills.contains(skillId);
    }

    public void enableSkill(String skillId) {
        enabledSkills.add(skillId);
    }

    public void disableSkill(String skillId) {
        enabledSkills.remove(skillId);
    }

    /**
     * The state to return to when dancing stops; only in-memory, and reset to WAIT after each
     * restore.
     */
    private AgentMoveState moveStateBeforeDance = AgentMoveState.WAIT;

    public void startDance(String projectId) {
        startDance(projectId, true, 1.0F, false);
    }

    public void startDance(String projectId, boolean loop, float speed, boolean camera) {
        // The state is remembered only when no dance is running, so switching dances still returns
        // to the state from before the first one.
        if (this.getDanceProject().isBlank()) {
            moveStateBeforeDance = getMoveState();
        }
        this.f_19804_.m_135381_(DANCE_PROJECT, sanitizeId(projectId, ""));
        this.f_19804_.m_135381_(DANCE_START_TICK, this.m_9236_().m_46467_());
        this.f_19804_.m_135381_(DANCE_LOOP, loop);
        // Speed is clamped between DanceProject.MIN_SPEED and MAX_SPEED; an invalid project id is
        // stored as blank.
        this.f_19804_.m_135381_(DANCE_SPEED, Math.max(DanceProject.MIN_SPEED, Math.min(DanceProject.MAX_SPEED, speed)));
        this.f_19804_.m_135381_(DANCE_CAMERA, camera);
        // Dancing forces WAIT, which stops navigation each tick so the agent stays in place.
        this.setMoveState(AgentMoveState.WAIT);
        MinecraftForge.EVENT_BUS.post(new AgentDanceEvent(new EntityAgentHandle(this), this.getDanceProject(), true));
    }

    public void stopDance() {
        // Loop and speed are left as they were; the state restore and the event happen only if a
        // dance was running.
        boolean wasDancing = !this.getDanceProject().isBlank();
        this.f_19804_.m_135381_(DANCE_PROJECT, "");
        this.f_19804_.m_135381_(DANCE_START_TICK, 0L);
        this.f_19804_.m_135381_(DANCE_CAMERA, false);
        if (wasDancing) {
            this.setMoveState(moveStateBeforeDance);
            moveStateBeforeDance = AgentMoveState.WAIT;
        }
        if (wasDancing) MinecraftForge.EVENT_BUS.post(new AgentDanceEvent(new EntityAgentHandle(this), "", false));
    }

    public void setDanceLoop(boolean loop) {
        this.f_19804_.m_135381_(DANCE_LOOP, loop);
    }

    public void setDanceSpeed(float speed) {
        this.f_19804_.m_135381_(DANCE_SPEED, Math.max(DanceProject.MIN_SPEED, Math.min(DanceProject.MAX_SPEED, speed)));
    }

    public void setDanceCamera(boolean camera) {
        this.f_19804_.m_135381_(DANCE_CAMERA, camera);
    }

    public boolean isDanceLooping() { return this.f_19804_.m_135370_(DANCE_LOOP); }
    /**
     * A stored speed of 0 or below reads as DanceProject.DEFAULT_SPEED.
     */
    public float getDanceSpeed() { float speed = this.f_19804_.m_135370_(DANCE_SPEED); return speed <= 0 ? DanceProject.DEFAULT_SPEED : speed; }
    public boolean isDanceCameraEnabled() { return this.f_19804_.m_135370_(DANCE_CAMERA); }

    public String getDanceProject() {
        return this.f_19804_.m_135370_(DANCE_PROJECT);
    }

    public long getDanceStartTick() {
        return this.f_19804_.m_135370_(DANCE_START_TICK);
    }

    public String getLatestReply() {
        return this.f_19804_.m_135370_(LATEST_REPLY);
    }

    public boolean isReplyVisible() {
        // Visible through the end tick itself; a blank reply is never visible.
        return !this.getLatestReply().isBlank() && this.m_9236_().m_46467_() <= this.f_19804_.m_135370_(REPLY_VISIBLE_UNTIL);
    }

    public long getReplyVisibleUntil() {
        return this.f_19804_.m_135370_(REPLY_VISIBLE_UNTIL);
    }

    /**
     * Replies are stripped and cut to 1000 characters and stay visible for at least 20 ticks, so
     * visibleTicks of 5 still gives 20.
     */
    public void showReply(String reply, int visibleTicks) {
        String safe = reply == null ? "" : reply.strip();
        safe = safe.substring(0, Math.min(safe.length(), 1000));
        this.f_19804_.m_135381_(LATEST_REPLY, safe);
        this.f_19804_.m_135381_(REPLY_VISIBLE_UNTIL, this.m_9236_().m_46467_() + Math.max(20, visibleTicks));
    }

    public List<DialogueHistoryEntry> getDialogueHistory() {
        // Returns a copy, so callers cannot change the stored history.
        return List.copyOf(dialogueHistory);
    }

    /**
     * Adds to the end and removes from the front until at most MAX_HISTORY_ENTRIES remain.
     */
    public void appendDialogue(String role, String content) {
        this.dialogueHistory.add(new DialogueHistoryEntry(role, content));
        while (this.dialogueHistory.size() > MAX_HISTORY_ENTRIES) {
            this.dialogueHistory.remove(0);
        }
    }

    /**
     * Returns false for every squared distance.
     */
    @Override
    public boolean m_6785_(double distanceSquared) {
        return false;
    }

    /**
     * Saves the persisted state: owner, ids, name, move state by enum name, counters, guard
     * position, dance settings, spawn flag, skills, dialogue and an optional goto target.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        this.getOwnerUuid().ifPresent(uuid -> tag.m_128362_("Owner", uuid));
        tag.m_128359_("AvatarId", this.getAvatarId());
        tag.m_128359_("PersonaId", this.getPersonaId());
        tag.m_128359_("InstanceName", this.getInstanceName());
        tag.m_128359_("MoveState", this.getMoveState().name());
        tag.m_128405_("FeedCount", this.getFeedCount());
        tag.m_128405_("Affection", this.getAffection());
        tag.m_128405_("Hunger", this.getHunger());
        tag.m_128405_("Energy", this.getEnergy());
        // The guard position is written as a single long and only while guarding; no key means not
        // guarding when loaded.
        if (this.guardPos != null) tag.m_128356_("GuardPos", this.guardPos.m_121878_());
        tag.m_128359_("DanceProject", this.getDanceProject());
        tag.m_128356_("DanceStartTick", this.getDanceStartTick());
        tag.m_128379_("DanceLoop", this.isDanceLooping());
        tag.m_128350_("DanceSpeed", this.getDanceSpeed());
        tag.m_128379_("DanceCamera", this.isDanceCameraEnabled());
        tag.m_128379_("SpawnEventPosted", this.spawnEventPosted);
        ListTag skills = new ListTag();
        this.enabledSkills.forEach(skill -> skills.add(StringTag.m_129297_(skill)));
        tag.m_128365_("EnabledSkills", skills);
        ListTag dialogue = new ListTag();
        for (DialogueHistoryEntry entry : this.dialogueHistory) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("Role", entry.role());
            entryTag.m_128359_("Content", entry.content());
            dialogue.add(entryTag);
        }
        tag.m_128365_("DialogueHistory", dialogue);
        if (this.gotoTarget != null) {
            tag.m_128347_("GotoX", this.gotoTarget.f_82479_);
            tag.m_128347_("GotoY", this.gotoTarget.f_82480_);
            tag.m_128347_("GotoZ", this.gotoTarget.f_82481_);
            // HasGoto tells the loader whether the three coordinates exist.
            tag.m_128379_("HasGoto", true);
        }
    }

    /**
     * Restores what m_7380_ wrote, with defaults for absent keys, and goes through the sanitizing
     * setters for the avatar, persona and name.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.setOwnerUuid(tag.m_128342_("Owner"));
        // A missing id reads as an empty string, which setAvatarId turns into the default avatar;
        // the scale is reloaded from the resource, not from the tag.
        this.setAvatarId(tag.m_128461_("AvatarId"));
        this.setFeedCount(tag.m_128451_("FeedCount"));
        this.f_19804_.m_135381_(AFFECTION, Math.max(0, tag.m_128451_("Affection")));
        this.f_19804_.m_135381_(HUNGER, MoodSystem.clamp(tag.m_128441_("Hunger") ? tag.m_128451_("Hunger") : 20));
        this.f_19804_.m_135381_(ENERGY, MoodSystem.clamp(tag.m_128441_("Energy") ? tag.m_128451_("Energy") : 100));
        this.guardPos = tag.m_128441_("GuardPos") ? BlockPos.m_122022_(tag.m_128454_("GuardPos")) : null;
        this.setPersonaId(tag.m_128461_("PersonaId"));
        this.setInstanceName(tag.m_128461_("InstanceName"));
        // Dance values are written directly, so loading neither posts a dance event nor records a
        // state to return to.
        this.f_19804_.m_135381_(DANCE_PROJECT, sanitizeId(tag.m_128461_("DanceProject"), ""));
        this.f_19804_.m_135381_(DANCE_START_TICK, tag.m_128454_("DanceStartTick"));
        // A missing DanceLoop loads as true, matching the synced default.
        this.f_19804_.m_135381_(DANCE_LOOP, !tag.m_128441_("DanceLoop") || tag.m_128471_("DanceLoop"));
        this.f_19804_.m_135381_(DANCE_SPEED, tag.m_128441_("DanceSpeed") ? tag.m_128457_("DanceSpeed") : 1.0F);
        this.f_19804_.m_135381_(DANCE_CAMERA, tag.m_128471_("DanceCamera"));
        this.spawnEventPosted = tag.m_128471_("SpawnEventPosted");
        try {
            // A missing or unknown name makes valueOf throw, and the state becomes IDLE.
            this.f_19804_.m_135381_(MOVE_STATE, AgentMoveState.valueOf(tag.m_128461_("MoveState")).ordinal());
        } catch (IllegalArgumentException ignored) {
            this.f_19804_.m_135381_(MOVE_STATE, AgentMoveState.IDLE.ordinal());
        }
        // The loaded list replaces the constructor's defaults outright, so a tag with no skills
        // list leaves no skills enabled.
        this.enabledSkills.clear();
        ListTag skills = tag.m_128437_("EnabledSkills", 8);
        for (Tag value : skills) {
            String skillId = value.m_7916_();
            if (!skillId.isBlank()) this.enabledSkills.add(skillId);
        }
        this.dialogueHistory.clear();
        ListTag dialogue = tag.m_128437_("DialogueHistory", 10);
        // Only the newest MAX_HISTORY_ENTRIES entries are loaded. Type 10 selects compound tags.
        int start = Math.max(0, dialogue.size() - MAX_HISTORY_ENTRIES);
        for (int index = start; index < dialogue.size(); index++) {
            CompoundTag entryTag = dialogue.m_128728_(index);
            // Entries go through appendDialogue, which enforces the same cap.
            this.appendDialogue(entryTag.m_128461_("Role"), entryTag.m_128461_("Content"));
        }
        if (tag.m_128471_("HasGoto")) {
            this.gotoTarget = new Vec3(tag.m_128459_("GotoX"), tag.m_128459_("GotoY"), tag.m_128459_("GotoZ"));
        }
    }

    /**
     * Returns the stripped id when it is at most 128 characters, uses only letters, digits, '_',
     * '-', '.' and ':', and has no "..", and otherwise returns the fallback. So
     * "customsoul:dance.v1" passes, while "a..b", "a/b" and blank input give the fallback.
     */
    private static String sanitizeId(String id, String fallback) {
        if (id == null || id.isBlank()) return fallback;
        String safe = id.strip();
        if (safe.length() > 128) return fallback;
        for (int index = 0; index < safe.length(); index++) {
            char c = safe.charAt(index);
            boolean allowed = c >= 'a' && c <= 'z'
                    || c >= 'A' && c <= 'Z'
                    || c >= '0' && c <= '9'
                    || c == '_' || c == '-' || c == '.' || c == ':';
            if (!allowed) return fallback;
        }
        // 拒绝路径穿越
        if (safe.contains("..")) return fallback;
        return safe;
    }
}
