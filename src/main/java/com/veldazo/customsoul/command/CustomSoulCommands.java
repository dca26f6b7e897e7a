/*
 * Registers a "csi" command tree with Brigadier and routes each subcommand to a static handler
 * that works on the issuing player's agents, memories, builds, dances, resources and skills. Most
 * handlers first fetch the player's selected agent from AgentSelection and stop with a
 * "no_selection" error when there is none. Handlers that take an agent id instead parse a UUID,
 * look the agent up through AgentManager and check ownership. Spawning, selecting, messaging by id
 * and setting a model by id also change the selection, so later selection-based commands act on
 * that agent. Each handler returns 0 on failure and 1 or a count on success; build handlers share
 * reportBuild for their output.
 */
package com.veldazo.customsoul.command;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.veldazo.customsoul.agent.AgentManager;
import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.brain.AgentBrain;
import com.veldazo.customsoul.build.BlueprintStore;
import com.veldazo.customsoul.build.BuildBlueprint;
import com.veldazo.customsoul.build.BuildManager;
import com.veldazo.customsoul.debug.DiagnosticExporter;
import com.veldazo.customsoul.dialogue.ConversationLogStore;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.memory.MemoryCategory;
import com.veldazo.customsoul.memory.MemoryEntry;
import com.veldazo.customsoul.memory.MemoryMeta;
import com.veldazo.customsoul.memory.MemoryRepository;
import com.veldazo.customsoul.mmd.DanceProject;
import com.veldazo.customsoul.mmd.DanceProjectManager;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;
import com.veldazo.customsoul.resource.InstalledPack;
import com.veldazo.customsoul.resource.LocalResourceManager;
import com.veldazo.customsoul.resource.ResourceError;
import com.veldazo.customsoul.resource.ResourceMessages;
import com.veldazo.customsoul.skill.DefaultSkillContext;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members; the private constructor keeps it from being instantiated, and
 * register is the single public entry point.
 */
public final class CustomSoulCommands {
    private CustomSoulCommands() {
    }

    /**
     * Builds the whole tree in one register call. Greedy string arguments (query, block, content,
     * message, characterId, modelId) consume the rest of the input, so they only ever appear as
     * the last argument of a branch. Under "build start", omitted arguments fall back in steps: no
     * shape gives box 5×4×5 of minecraft:oak_planks, a shape alone keeps 5×4×5, and dimensions
     * without a block keep oak planks. Each dimension argument is bounded to 1–48 by
     * IntegerArgumentType, so out-of-range values are rejected before startBuild or saveBlueprint
     * runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // "persona" is added as two separate children, one holding set and one holding save;
        // Brigadier merges children that share a literal name, so both end up under one persona
        // node. The payload for save uses word(), which accepts only letters, digits and _ - . +.
        // That covers the URL-safe Base64 alphabet but not '=' padding, so payloads must be sent
        // unpadded. The root "stop" runs the core.wait skill, while "dance stop" ends a dance. The
        // root "follow", "come" and "goto" likewise map to core skills.
        dispatcher.register(Commands.m_82127_("csi")
                .then(Commands.m_82127_("status").executes(context -> status(context.getSource())))
                .then(Commands.m_82127_("search")
                        .then(Commands.m_82129_("query", StringArgumentType.greedyString())
                        .executes(context -> search(context.getSource(), StringArgumentType.getString(context, "query")))
                ))
                .then(Commands.m_82127_("diagnostic")
                        .then(Commands.m_82127_("export")
                        .executes(context -> exportDiagnostic(context.getSource())))
                )
                .then(Commands.m_82127_("dance")
                        .then(Commands.m_82127_("list").executes(context -> listDanceProjects(context.getSource())))
                        .then(Commands.m_82127_("play")
                        .then(Commands.m_82129_("project", StringArgumentType.word())
                        .executes(context -> playDance(context.getSource(), StringArgumentType.getString(context, "project")))
                )
                )
                        .then(Commands.m_82127_("stop").executes(context -> stopDance(context.getSource())))
                )
                .then(Commands.m_82127_("build")
                        .then(Commands.m_82127_("start")
                        .executes(context -> startBuild(context.getSource(), "box", 5, 4, 5,
                                "minecraft:oak_planks"))
                        .then(Commands.m_82129_("shape", StringArgumentType.word())
                        .executes(context -> startBuild(context.getSource(),
                                StringArgumentType.getString(context, "shape"), 5, 4, 5,
                                "minecraft:oak_planks"))
                        .then(Commands.m_82129_("width", IntegerArgumentType.integer(1, 48))
                        .then(Commands.m_82129_("height", IntegerArgumentType.integer(1, 48))
                        .then(Commands.m_82129_("depth", IntegerArgumentType.integer(1, 48))
                        .executes(context -> startBuild(context.getSource(),
                                StringArgumentType.getString(context, "shape"),
                                IntegerArgumentType.getInteger(context, "width"),
                                IntegerArgumentType.getInteger(context, "height"),
                                IntegerArgumentType.getInteger(context, "depth"),
                                "minecraft:oak_planks"))
                        .then(Commands.m_82129_("block", StringArgumentType.greedyString())
                        .executes(context -> startBuild(context.getSource(),
                                StringArgumentType.getString(context, "shape"),
                                IntegerArgumentType.getInteger(context, "width"),
                                IntegerArgumentType.getInteger(context, "height"),
                                IntegerArgumentType.getInteger(context, "depth"),
                                StringArgumentType.getString(context, "block")))
                ))
                ))))
                        .then(Commands.m_82127_("cancel").executes(context -> cancelBuild(context.getSource())))
                        .then(Commands.m_82127_("undo").executes(context -> undoBuild(context.getSource())))
                        .then(Commands.m_82127_("status").executes(context -> buildStatus(context.getSource())))
                        .then(Commands.m_82127_("save")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                        .then(Commands.m_82129_("shape", StringArgumentType.word())
                        .then(Commands.m_82129_("width", IntegerArgumentType.integer(1, 48))
                        .then(Commands.m_82129_("height", IntegerArgumentType.integer(1, 48))
                        .then(Commands.m_82129_("depth", IntegerArgumentType.integer(1, 48))
                        .then(Commands.m_82129_("block", StringArgumentType.greedyString())
                        .executes(context -> saveBlueprint(context.getSource(),
                                StringArgumentType.getString(context, "name"),
                                StringArgumentType.getString(context, "shape"),
                                IntegerArgumentType.getInteger(context, "width"),
                                IntegerArgumentType.getInteger(context, "height"),
                                IntegerArgumentType.getInteger(context, "depth"),
                                StringArgumentType.getString(context, "block")))
                )))))))
                        .then(Commands.m_82127_("load")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(context -> loadBlueprint(context.getSource(), StringArgumentType.getString(context, "name")))
                )))
                .then(Commands.m_82127_("conversation")
                        .then(Commands.m_82127_("export")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(context -> exportConversation(context.getSource(), StringArgumentType.getString(context, "id")))
                )))
                .then(Commands.m_82127_("memory")
                        .then(Commands.m_82127_("list").executes(context -> listMemories(context.getSource())))
                        .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                        .then(Commands.m_82129_("importance", IntegerArgumentType.integer(MemoryMeta.MIN_IMPORTANCE, MemoryMeta.MAX_IMPORTANCE))
                        .then(Commands.m_82129_("content", StringArgumentType.greedyString())
                        .executes(context -> addMemory(context.getSource(), StringArgumentType.getString(context, "category"), IntegerArgumentType.getInteger(context, "importance"), StringArgumentType.getString(context, "content")))
                ))))
                        .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("memoryId", StringArgumentType.word())
                        .executes(context -> deleteMemory(context.getSource(), StringArgumentType.getString(context, "memoryId")))
                )))
                .then(Commands.m_82127_("say")
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(context -> sendMessage(context.getSource(), StringArgumentType.getString(context, "message")))
                ))
                .then(Commands.m_82127_("avatar")
                        .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("avatarId", StringArgumentType.word())
                        .executes(context -> updateAvatar(context.getSource(), StringArgumentType.getString(context, "avatarId")))
                )))
                .then(Commands.m_82127_("persona")
                        .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("personaId", StringArgumentType.word())
                        .executes(context -> updatePersona(context.getSource(), StringArgumentType.getString(context, "personaId")))
                )))
                .then(Commands.m_82127_("persona")
                        .then(Commands.m_82127_("save")
                        .then(Commands.m_82129_("payload", StringArgumentType.word())
                        .executes(context -> savePersona(context.getSource(), StringArgumentType.getString(context, "payload")))
                )))
                .then(Commands.m_82127_("character")
                        .then(Commands.m_82127_("apply")
                        .then(Commands.m_82129_("characterId", StringArgumentType.greedyString())
                        .executes(context -> applyCharacter(context.getSource(), StringArgumentType.getString(context, "characterId")))
                )))
                .then(Commands.m_82127_("resource")
                        .then(Commands.m_82127_("rescan")
                        .executes(context -> rescanResources(context.getSource())))
                        .then(Commands.m_82127_("list")
                        .executes(context -> listResources(context.getSource()))
                ))
                .then(Commands.m_82127_("skill")
                        .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("skillId", StringArgumentType.word())
                        .executes(context -> setSkillEnabled(context.getSource(), StringArgumentType.getString(context, "skillId"), true)))
                )
                        .then(Commands.m_82127_("disable")
                        .then(Commands.m_82129_("skillId", StringArgumentType.word())
                        .executes(context -> setSkillEnabled(context.getSource(), StringArgumentType.getString(context, "skillId"), false))
                ))
                )
                .then(Commands.m_82127_("agent")
                        .then(Commands.m_82127_("list").executes(context -> listAgents(context.getSource())))
                        .then(Commands.m_82127_("spawn").executes(context -> spawnAgent(context.getSource())))
                        .then(Commands.m_82127_("select")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(context -> selectAgent(context.getSource(), StringArgumentType.getString(context, "id")))
                ))
                        .then(Commands.m_82127_("say")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(context -> sendMessageToAgent(context.getSource(), StringArgumentType.getString(context, "id"), StringArgumentType.getString(context, "message")))
                )))
                        .then(Commands.m_82127_("model")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                        .then(Commands.m_82129_("modelId", StringArgumentType.greedyString())
                        .executes(context -> setAgentModel(context.getSource(), StringArgumentType.getString(context, "id"), StringArgumentType.getString(context, "modelId")))
                )))
                )
                .then(Commands.m_82127_("follow").executes(context -> executeSelectedSkill(context.getSource(), "core.follow", new JsonObject())))
                .then(Commands.m_82127_("stop").executes(context -> executeSelectedSkill(context.getSource(), "core.wait", new JsonObject())))
                .then(Commands.m_82127_("come").executes(context -> executeSelectedSkill(context.getSource(), "core.come", new JsonObject())))
                .then(Commands.m_82127_("goto")
                        .then(Commands.m_82129_("position", Vec3Argument.m_120841_())
                        .executes(context -> gotoPosition(context.getSource(), Vec3Argument.m_120844_(context, "position")))
                ))
        );
    }

    /**
     * Lists the player's own agents, one feedback line each, and returns how many there are, or 0
     * with a "no_agents" message when the player owns none.
     */
    private static int listAgents(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        List<AgentEntity> agents = AgentManager.ownedBy(source.m_81377_(), player.m_20148_());
        // Sorting by name and then by instance id gives agents with the same name a fixed order,
        // so the list reads the same on every call.
        agents.sort(Comparator.comparing(AgentEntity::getInstanceName)
                .thenComparing(AgentEntity::getInstanceId));
        if (agents.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("command.customsoul.no_agents"), false);
            return 0;
        }
        // Each line shows the agent's name, its full UUID (the form that select, say and model
        // expect) and the name of its move-state enum constant.
        for (AgentEntity agent : agents) {
            source.m_288197_(() -> Component.m_237110_(
                    "command.customsoul.agent_entry",
                    agent.getInstanceName(),
                    agent.getInstanceId().toString(),
                    agent.getMoveState().name()), false);
        }
        return agents.size();
    }

    /**
     * AgentManager.spawn reports failure as an empty Optional, which becomes a "spawn_failed"
     * error and a result of 0.
     */
    private static int spawnAgent(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> spawned = AgentManager.spawn(player);
        if (spawned.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.spawn_failed"));
            return 0;
        }

        AgentEntity agent = spawned.get();
        // The new agent becomes the player's selection at once, so selection-based commands such
        // as follow or say target it without a separate select.
        AgentSelection.select(player, agent);
        source.m_288197_(() -> Component.m_237110_("command.customsoul.spawned",
                agent.getInstanceName(), agent.getInstanceId().toString()), false);
        return 1;
    }

    /**
     * Runs three checks in order, each with its own error: the text must parse as a UUID, the
     * agent must exist on the server, and the player must own it. Only then is the selection
     * replaced.
     */
    private static int selectAgent(CommandSourceStack source, String rawId) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        final UUID instanceId;
        try {
            // UUID.fromString throws IllegalArgumentException for malformed text such as "abc",
            // which becomes the invalid_uuid message.
            instanceId = UUID.fromString(rawId);
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237115_("command.customsoul.invalid_uuid"));
            return 0;
        }

        Optional<AgentEntity> found = AgentManager.find(source.m_81377_(), instanceId);
        if (found.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.not_found"));
            return 0;
        }
        AgentEntity agent = found.get();
        if (!agent.isOwnedBy(player)) {
            source.m_81352_(Component.m_237115_("command.customsoul.not_owner"));
            return 0;
        }

        AgentSelection.select(player, agent);
        source.m_288197_(() -> Component.m_237110_("command.customsoul.selected",
                agent.getInstanceName()), false);
        return 1;
    }

    /**
     * Stores the given id on the selected agent without checking it against anything; withSelected
     * handles the missing-selection case and the "updated" feedback.
     */
    private static int updateAvatar(CommandSourceStack source, String avatarId)
            throws CommandSyntaxException {
        return withSelected(source, agent -> agent.setAvatarId(avatarId));
    }

    /**
     * Like updateAvatar, the persona id is written as given; the persona itself is not loaded or
     * checked here.
     */
    private static int updatePersona(CommandSourceStack source, String personaId)
            throws CommandSyntaxException {
        return withSelected(source, agent -> agent.setPersonaId(personaId));
    }

    /**
     * The id comes from a greedy argument, so it may contain spaces.
     * LocalResourceManager.applyCharacter returning false turns into a "character_missing" error
     * that echoes the id.
     */
    private static int applyCharacter(CommandSourceStack source, String characterId)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        if (!LocalResourceManager.applyCharacter(selected.get(), characterId)) {
            source.m_81352_(Component.m_237110_("command.customsoul.character_missing", characterId));
            return 0;
        }
        source.m_288197_(() -> Component.m_237110_("command.customsoul.character_applied", characterId), false);
        return 1;
    }

    /**
     * The summary line with character, skill-pack and error counts is always sent first, followed
     * by one error line per ResourceError. The result is 1 only when the error list is empty. For
     * example, a scan that finds 4 characters and 1 error still shows the counts but returns 0.
     */
    private static int rescanResources(CommandSourceStack source) {
        LocalResourceManager.ScanResult result = LocalResourceManager.scan();
        source.m_288197_(() -> Component.m_237110_("command.customsoul.resource_summary",
                result.characterCount(), result.skillPackCount(), result.errors().size()), false);
        for (ResourceError error : result.errors()) {
            source.m_81352_(ResourceMessages.describe(error));
        }
        return result.errors().isEmpty() ? 1 : 0;
    }

    /**
     * Prints each installed pack as plain "type id name" text and returns the pack count, or 0
     * with a "no_resources" message when nothing is installed.
     */
    private static int listResources(CommandSourceStack source) {
        List<InstalledPack> installed = LocalResourceManager.installed();
        if (installed.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("command.customsoul.no_resources"), false);
            return 0;
        }
        for (InstalledPack pack : installed) {
            source.m_288197_(() -> Component.m_237113_(
                    pack.type() + " " + pack.id() + " " + pack.name()), false);
        }
        return installed.size();
    }

    /**
     * Turns a URL-safe Base64 payload into a Persona, stores it with PersonaManager, then copies
     * its id and display name onto the selected agent. Every failure ends in the single
     * "persona_save_failed" message and a result of 0: bad Base64, an oversized payload, JSON that
     * Gson cannot map, or an exception from save or the setters.
     */
    private static int savePersona(CommandSourceStack source, String payload) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        try {
            byte[] bytes = Base64.getUrlDecoder().decode(payload);
            // The limit is checked on the decoded bytes. 16,384 bytes correspond to about 21,846
            // unpadded Base64 characters, so the encoded text can be longer than the limit itself.
            if (bytes.length > 16_384) {
                throw new IllegalArgumentException("Persona payload is too large");
            }
            String json = new String(bytes, StandardCharsets.UTF_8);
            Persona persona = new Gson().fromJson(json, Persona.class);
            // Saving comes before the agent is changed, so if save throws, the agent keeps its old
            // persona id and name.
            PersonaManager.save(persona);
            selected.get().setPersonaId(persona.id());
            selected.get().setInstanceName(persona.displayName());
            source.m_288197_(() -> Component.m_237115_("command.customsoul.updated"), false);
            return 1;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237115_("message.customsoul.persona_save_failed"));
            return 0;
        }
    }

    /**
     * The gate asks SkillRegistry.isEnabled. Any id for which that returns false is reported as
     * "unknown_skill", and the agent is left unchanged. Otherwise the per-agent enable or disable
     * runs through withSelected.
     */
    private static int setSkillEnabled(CommandSourceStack source, String skillId, boolean enabled)
            throws CommandSyntaxException {
        if (!SkillRegistry.getInstance().isEnabled(skillId)) {
            source.m_81352_(Component.m_237110_("command.customsoul.unknown_skill", skillId));
            return 0;
        }
        return withSelected(source, agent -> {
            if (enabled) {
                agent.enableSkill(skillId);
            } else {
                agent.disableSkill(skillId);
            }
        });
    }

    /**
     * Copies the three coordinate fields of the parsed Vec3 into a JSON object under "x", "y" and
     * "z". For example, 10.5 64 -3 becomes {"x":10.5,"y":64.0,"z":-3.0}. It then runs core.goto on
     * the selected agent.
     */
    private static int gotoPosition(CommandSourceStack source, Vec3 position)
            throws CommandSyntaxException {
        JsonObject params = new JsonObject();
        params.addProperty("x", position.f_82479_);
        params.addProperty("y", position.f_82480_);
        params.addProperty("z", position.f_82481_);
        return executeSelectedSkill(source, "core.goto", params);
    }

    /**
     * Shared runner for skill shortcuts. It builds a DefaultSkillContext from the selected agent
     * and the player and executes the skill through the registry. It returns 1 with the skill's
     * message on success, or 0 with the skill's error code and message on failure.
     */
    private static int executeSelectedSkill(CommandSourceStack source, String skillId, JsonObject params)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }

        SkillResult result = SkillRegistry.getInstance().execute(skillId, DefaultSkillContext.of(selected.get(), player), params);
        if (result.success()) {
            source.m_288197_(() -> Component.m_237110_("command.customsoul.skill_success", result.message()), false);
            return 1;
        }

        source.m_81352_(Component.m_237110_("command.customsoul.skill_failed",
                result.errorCode(), result.message()));
        return 0;
    }

    /**
     * Runs core.search the same way as executeSelectedSkill, but prints the result differently.
     */
    private static int search(CommandSourceStack source, String query)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        JsonObject params = new JsonObject();
        params.addProperty("query", query);
        SkillResult result = SkillRegistry.getInstance()
                .execute("core.search", DefaultSkillContext.of(selected.get(), player), params);
        if (!result.success()) {
            source.m_81352_(Component.m_237110_("command.customsoul.skill_failed",
                    result.errorCode(), result.message()));
            return 0;
        }
        // Splitting on \R covers \n, \r\n and other line breaks. Blank lines are dropped, so
        // "a\n\n b" yields the two lines "a" and " b". The result is still 1 even when every line
        // is blank.
        for (String line : result.message().split("\\R")) {
            if (!line.isBlank()) {
                source.m_288197_(() -> Component.m_237113_(line), false);
            }
        }
        return 1;
    }

    /**
     * Passes the text to AgentBrain for the selected agent. No feedback is sent here, and 1 only
     * means the message was handed over.
     */
    private static int sendMessage(CommandSourceStack source, String message)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        AgentBrain.sendUserMessage(selected.get(), player, message);
        return 1;
    }

    /**
     * Unlike selectAgent, a missing agent and an agent owned by someone else give the same
     * "not_found" error. On success the agent becomes the selection before the message is sent.
     */
    private static int sendMessageToAgent(CommandSourceStack source, String rawId, String message)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        final UUID instanceId;
        try {
            instanceId = UUID.fromString(rawId);
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237115_("command.customsoul.invalid_uuid"));
            return 0;
        }

        Optional<AgentEntity> found = AgentManager.find(source.m_81377_(), instanceId);
        if (found.isEmpty() || !found.get().isOwnedBy(player)) {
            source.m_81352_(Component.m_237115_("command.customsoul.not_found"));
            return 0;
        }
        AgentEntity agent = found.get();
        AgentSelection.select(player, agent);
        AgentBrain.sendUserMessage(agent, player, message);
        return 1;
    }

    /**
     * Chooses among three forms of modelId. The exact id "customsoul:default" is stored directly.
     * An "mmdskin:" prefix has its folder part checked by isSafeModelFolderName, and then the
     * whole modelId is stored. Anything else is treated as a character id for
     * LocalResourceManager. For example, "mmdskin:skin_v2" is stored, while "mmdskin:../x" is
     * refused because its folder part contains "/".
     */
    private static int setAgentModel(CommandSourceStack source, String rawId, String modelId)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        final UUID instanceId;
        try {
            instanceId = UUID.fromString(rawId);
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237115_("command.customsoul.invalid_uuid"));
            return 0;
        }

        Optional<AgentEntity> found = AgentManager.find(source.m_81377_(), instanceId);
        if (found.isEmpty() || !found.get().isOwnedBy(player)) {
            source.m_81352_(Component.m_237115_("command.customsoul.not_found"));
            return 0;
        }
        AgentEntity agent = found.get();
        if ("customsoul:default".equals(modelId)) {
            agent.setAvatarId(modelId);
        } else if (modelId.startsWith("mmdskin:")) {
            String folderName = modelId.substring("mmdskin:".length());
            if (!isSafeModelFolderName(folderName)) {
                source.m_81352_(Component.m_237110_("command.customsoul.model_missing", modelId));
                return 0;
            }
            agent.setAvatarId(modelId);
        } else if (!LocalResourceManager.applyCharacter(agent, modelId)) {
            source.m_81352_(Component.m_237110_("command.customsoul.model_missing", modelId));
            return 0;
        }
        // The selection changes only after one of the three forms succeeded; every failure returns
        // earlier and leaves the selection as it was.
        AgentSelection.select(player, agent);
        source.m_288197_(() -> Component.m_237110_("command.customsoul.model_applied", modelId), false);
        return 1;
    }

    /**
     * Memories are fetched from the repository for this server and player, then filtered by the
     * selected agent's instance id. Only the first 20 are printed, but the full count is returned:
     * 35 entries print 20 lines and return 35.
     */
    private static int listMemories(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        List<MemoryEntry> entries = MemoryRepository.get(source.m_81377_(), player.m_20148_())
                .list(selected.get().getInstanceId());
        for (MemoryEntry entry : entries.stream().limit(20).toList()) {
            // Each line starts with the memory id, the same text deleteMemory takes, followed by
            // category id and importance in brackets and then the content.
            source.m_288197_(() -> Component.m_237113_(entry.id() + " [" + entry.category().id() + "/"
                    + entry.importance() + "] " + entry.content()), false);
        }
        return entries.size();
    }

    /**
     * The importance range is already enforced by the argument bounds MemoryMeta.MIN_IMPORTANCE to
     * MAX_IMPORTANCE. The category text is converted by MemoryCategory.fromId before the entry is
     * added to the selected agent's memories.
     */
    private static int addMemory(CommandSourceStack source, String category, int importance, String content)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        MemoryEntry entry = MemoryRepository.get(source.m_81377_(), player.m_20148_())
                .add(selected.get().getInstanceId(), MemoryCategory.fromId(category), content, importance);
        // Echoes the new entry's id so it can be passed to "memory delete" later.
        source.m_288197_(() -> Component.m_237110_("message.customsoul.memory_added", entry.id()), false);
        return 1;
    }

    /**
     * Removes one memory of the selected agent by id. A well-formed id that matches nothing gives
     * "memory_not_found" and 0.
     */
    private static int deleteMemory(CommandSourceStack source, String rawId)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        // The try covers both UUID parsing and the repository calls, so an
        // IllegalArgumentException raised by get or remove is also reported as an invalid memory
        // UUID.
        try {
            boolean removed = MemoryRepository.get(source.m_81377_(), player.m_20148_())
                    .remove(selected.get().getInstanceId(), UUID.fromString(rawId));
            if (!removed) {
                source.m_81352_(Component.m_237115_("message.customsoul.memory_not_found"));
            }
            return removed ? 1 : 0;
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237115_("message.customsoul.invalid_memory_uuid"));
            return 0;
        }
    }

    /**
     * Exports the conversation log for an agent the player owns, identified by UUID. Missing
     * agents and agents owned by others both yield "not_found".
     */
    private static int exportConversation(CommandSourceStack source, String rawId)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        try {
            UUID agentId = UUID.fromString(rawId);
            Optional<AgentEntity> agent = AgentManager.find(source.m_81377_(), agentId)
                    .filter(value -> value.isOwnedBy(player));
            if (agent.isEmpty()) {
                source.m_81352_(Component.m_237115_("command.customsoul.not_found"));
                return 0;
            }
            // The export runs even when logging is disabled. In that case an extra notice is sent
            // before the exported file name, so an empty or stale file is not mistaken for a full
            // log.
            var file = ConversationLogStore.export(source.m_81377_(), player.m_20148_(), agentId);
            if (!ConversationLogStore.enabled()) {
                source.m_288197_(() -> Component.m_237115_(
                        "command.customsoul.conversation_log_disabled"), false);
            }
            source.m_288197_(() -> Component.m_237110_(
                    "message.customsoul.conversation_exported", file.getFileName()), false);
            return 1;
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237115_("command.customsoul.invalid_uuid"));
            return 0;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237115_("message.customsoul.conversation_export_failed"));
            return 0;
        }
    }

    /**
     * Needs no player or selection. Any exception from DiagnosticExporter gives
     * "diagnostic_failed"; success reports only the file name, not the full path.
     */
    private static int exportDiagnostic(CommandSourceStack source) {
        try {
            var file = DiagnosticExporter.export(source.m_81377_());
            source.m_288197_(() -> Component.m_237110_(
                    "message.customsoul.diagnostic_exported", file.getFileName()), false);
            return 1;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237115_("message.customsoul.diagnostic_failed"));
            return 0;
        }
    }

    /**
     * The build origin is derived from the selected agent's block position through m_5484_, with
     * the player's m_6350_() and 3 as arguments. The blueprint is named "command", and
     * BuildManager.start decides whether the job begins.
     */
    private static int startBuild(CommandSourceStack source, String shape, int width, int height,
                                  int depth, String block) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        BlockPos origin = selected.get().m_20183_()
                .m_5484_(player.m_6350_(), 3);
        BuildBlueprint blueprint = new BuildBlueprint("command", shape, width, height, depth, block, true);
        return reportBuild(source, BuildManager.get().start(player, origin, blueprint));
    }

    /**
     * Cancels the player's job by owner UUID; the wording of the outcome comes from BuildManager
     * through reportBuild.
     */
    private static int cancelBuild(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        return reportBuild(source, BuildManager.get().cancel(player.m_20148_()));
    }

    /**
     * Undo receives the server as well as the owner id; like cancel, its result is relayed by
     * reportBuild.
     */
    private static int undoBuild(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        return reportBuild(source, BuildManager.get().undo(source.m_81377_(), player.m_20148_()));
    }

    /**
     * Always sends two lines and returns 1. The first shows job progress and total when a job is
     * active, otherwise the idle message. The second says whether an undo record exists. Progress
     * and total are read inside the supplier, at the moment the message is built.
     */
    private static int buildStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        UUID owner = player.m_20148_();
        boolean active = BuildManager.get().hasActiveJob(owner);
        source.m_288197_(() -> active
                ? Component.m_237110_("command.customsoul.build_status_active",
                BuildManager.get().activeJobProgress(owner),
                BuildManager.get().activeJobTotal(owner))
                : Component.m_237115_("command.customsoul.build_status_idle"), false);
        source.m_288197_(() -> Component.m_237115_(
                BuildManager.get().hasUndoRecord(owner)
                        ? "command.customsoul.build_undo_available"
                        : "command.customsoul.build_undo_empty"), false);
        return 1;
    }

    /**
     * Saving needs no selected agent, and the store key doubles as the blueprint's name. Any
     * exception from BlueprintStore.save gives "build_save_failed" and 0.
     */
    private static int saveBlueprint(CommandSourceStack source, String name, String shape,
                                     int width, int height, int depth, String block) {
        try {
            BlueprintStore.save(name, new BuildBlueprint(name, shape, width, height, depth, block, true));
            source.m_288197_(() -> Component.m_237110_(
                    "command.customsoul.build_saved", name), false);
            return 1;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237115_("command.customsoul.build_save_failed"));
            return 0;
        }
    }

    /**
     * Loads a named blueprint and starts it at the same origin startBuild uses, so saving and then
     * loading reproduces a command-line build relative to the agent. An unknown name gives
     * "build_blueprint_missing".
     */
    private static int loadBlueprint(CommandSourceStack source, String name)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        Optional<BuildBlueprint> blueprint = BlueprintStore.load(name);
        if (blueprint.isEmpty()) {
            source.m_81352_(Component.m_237110_(
                    "command.customsoul.build_blueprint_missing", name));
            return 0;
        }
        BlockPos origin = selected.get().m_20183_().m_5484_(player.m_6350_(), 3);
        return reportBuild(source, BuildManager.get().start(player, origin, blueprint.get()));
    }

    /**
     * Shared output step for build commands: on success the StartResult message is passed lazily
     * as feedback and 1 is returned; otherwise the same message becomes an error and 0 is
     * returned.
     */
    private static int reportBuild(CommandSourceStack source, BuildManager.StartResult result) {
        if (result.success()) {
            source.m_288197_(result::message, false);
            return 1;
        }
        source.m_81352_(result.message());
        return 0;
    }

    /**
     * Prints each dance project id as plain text and returns the count, or 0 with "dance_none"
     * when there are no projects.
     */
    private static int listDanceProjects(CommandSourceStack source) {
        List<String> projects = DanceProjectManager.list();
        if (projects.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("command.customsoul.dance_none"), false);
            return 0;
        }
        for (String project : projects) {
            source.m_288197_(() -> Component.m_237113_(project), false);
        }
        return projects.size();
    }

    /**
     * Loop, speed and camera settings all come from the stored project, not from the command. The
     * confirmation shows the project's name rather than the id typed by the player.
     */
    private static int playDance(CommandSourceStack source, String projectId)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        DanceProject project = DanceProjectManager.load(projectId).orElse(null);
        if (project == null) {
            source.m_81352_(Component.m_237110_("command.customsoul.dance_missing", projectId));
            return 0;
        }
        selected.get().startDance(projectId, project.loop(), project.speed(), project.cameraEnabled());
        source.m_288197_(() -> Component.m_237110_("command.customsoul.dance_started", project.name()), false);
        return 1;
    }

    /**
     * Stops the selected agent's dance and confirms it; it returns 1 even if the agent was not
     * dancing.
     */
    private static int stopDance(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        selected.get().stopDance();
        source.m_288197_(() -> Component.m_237115_("command.customsoul.dance_stopped"), false);
        return 1;
    }

    /**
     * Accepts a folder part only if it is a single path component: not null or blank, at most 120
     * characters, not "." or "..", and free of "/", "\", ":" and ISO control characters. For
     * example, "skin_v2" passes, while "a\b" and a 121-character name fail.
     */
    private static boolean isSafeModelFolderName(String name) {
        return name != null
                && !name.isBlank()
                && name.length() <= 120
                && !name.equals(".")
                && !name.equals("..")
                && !name.contains("/")
                && !name.contains("\\")
                && !name.contains(":")
                && name.chars().noneMatch(Character::isISOControl);
    }

    /**
     * Reports how many agents the player owns and the registry's skill count; it always returns 1,
     * even when both are zero.
     */
    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        int agentCount = AgentManager.ownedBy(source.m_81377_(), player.m_20148_()).size();
        int skillCount = SkillRegistry.getInstance().size();
        source.m_288197_(() -> Component.m_237110_(
                "command.customsoul.status", agentCount, skillCount), false);
        return 1;
    }

    /**
     * Shared pattern for simple agent changes: find the selected agent, apply the mutation, then
     * send the generic "updated" message. The mutation is never called when nothing is selected.
     */
    private static int withSelected(CommandSourceStack source, AgentMutation mutation)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        Optional<AgentEntity> selected = AgentSelection.get(player);
        if (selected.isEmpty()) {
            source.m_81352_(Component.m_237115_("command.customsoul.no_selection"));
            return 0;
        }
        mutation.apply(selected.get());
        source.m_288197_(() -> Component.m_237115_("command.customsoul.updated"), false);
        return 1;
    }

    /**
     * Lets handlers pass the agent change as a lambda. apply declares no checked exceptions, so
     * mutations cannot throw checked exceptions.
     */
    @FunctionalInterface
    private interface AgentMutation {
        void apply(AgentEntity agent);
    }
}
