package com.veldazo.customsoul.brain;

import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.entity.AgentMoveState;
import com.veldazo.customsoul.network.CustomSoulNetwork;
import com.veldazo.customsoul.network.CustomSoulNetwork.DialogueState;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.chatapi.ChatApiStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A message sent as the chat screen sends it, answered through AgentBrain by the chat API
 * stand-in, and read back from the client's dialogue store. Failed routes cool down for 30 s in
 * the router, so each test points the settings at its own provider id.
 */
class AgentBrainTest {
    private static ChatApiStandIn api;
    private static Game game;
    private static AgentEntity agent;

    @BeforeAll
    static void startGame() throws Exception {
        api = ChatApiStandIn.start(0);
        game = Game.start();
        assertEquals(1, game.server().runCommand(game.player(), "csi agent spawn"));
        agent = AgentSelection.get(game.player()).orElseThrow();
    }

    @AfterAll
    static void stopGame() {
        game.stop();
        api.stop();
    }

    @BeforeEach
    void noEndpoints() {
        CustomSoulConfig.get().dialogue.endpoints.clear();
        CustomSoulConfig.get().dialogue.offlineEnabled = true;
    }

    @Test
    void chatReplyComesFromTheEndpointWithTheKey() {
        point("openai_compatible", api.baseUrl()).apiKey = "sk-test";
        ClientDialogueStore.Snapshot reply = say("hello from the meadow");
        assertEquals(DialogueState.COMPLETED, reply.state());
        assertTrue(lastReply(reply).contains("hello from the meadow"), lastReply(reply));
        assertEquals("Bearer sk-test", api.lastAuthorization());
    }

    @Test
    void messageNamingASkillRunsItAndTheReplyTellsItsResult() {
        point("ollama", api.baseUrl());
        ClientDialogueStore.Snapshot reply = say("please follow me");
        assertEquals(DialogueState.COMPLETED, reply.state());
        assertEquals(AgentMoveState.FOLLOW, agent.getMoveState());
        assertTrue(lastReply(reply).startsWith("core_follow done"), lastReply(reply));
        assertNull(api.lastAuthorization());
    }

    @Test
    void withNoEndpointTheOfflineBrainAnswers() {
        int before = api.requests();
        ClientDialogueStore.Snapshot reply = say("hello there");
        assertEquals(DialogueState.COMPLETED, reply.state());
        assertFalse(lastReply(reply).isBlank());
        assertEquals(before, api.requests());
    }

    @Test
    void failsOverToOfflineOnServerErrorAndOnAStoppedEndpoint() throws Exception {
        point("deepseek", api.baseUrl());
        api.failNext(500, 1);
        int before = api.requests();
        ClientDialogueStore.Snapshot reply = say("hello there");
        assertEquals(DialogueState.COMPLETED, reply.state());
        assertEquals(before + 1, api.requests());
        assertFalse(lastReply(reply).isBlank() || lastReply(reply).startsWith("You said"), lastReply(reply));

        ChatApiStandIn stopped = ChatApiStandIn.start(0);
        stopped.stop();
        CustomSoulConfig.get().dialogue.endpoints.clear();
        point("moonshot", stopped.baseUrl());
        assertEquals(DialogueState.COMPLETED, say("hello there").state());
    }

    @Test
    void authenticationRateLimitAndInvalidBodyFailWithTheirCodes() {
        // Without the offline route nothing is left to fail over to, so the code reaches the client.
        CustomSoulConfig.get().dialogue.offlineEnabled = false;
        point("zhipu", api.baseUrl());
        api.failNext(401, 1);
        assertEquals(List.of(DialogueState.FAILED, "HTTP_401"), outcome(say("hello")));

        CustomSoulConfig.get().dialogue.endpoints.clear();
        point("groq", api.baseUrl());
        // The router retries a rate-limited route once before it gives up on it.
        api.failNext(429, 2);
        assertEquals(List.of(DialogueState.FAILED, "HTTP_429"), outcome(say("hello")));

        CustomSoulConfig.get().dialogue.endpoints.clear();
        point("siliconflow", api.baseUrl());
        api.invalidNext(1);
        assertEquals(List.of(DialogueState.FAILED, "INVALID_RESPONSE"), outcome(say("hello")));
    }

    private static CustomSoulConfig.Endpoint point(String provider, String baseUrl) {
        CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
        dialogue.provider = provider;
        CustomSoulConfig.Endpoint endpoint = dialogue.endpoint(provider);
        endpoint.baseUrl = baseUrl;
        endpoint.model = "standin-chat";
        endpoint.apiKey = "";
        return endpoint;
    }

    /** Sends as the chat screen does and ticks until the request has ended. */
    private static ClientDialogueStore.Snapshot say(String text) {
        CustomSoulNetwork.sendAgentMessage(agent.getInstanceId(), text);
        tickUntil(() -> !active(snapshot().state()));
        return snapshot();
    }

    private static void tickUntil(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15_000;
        do {
            game.tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < deadline);
    }

    private static ClientDialogueStore.Snapshot snapshot() {
        return ClientDialogueStore.snapshot(agent.getInstanceId());
    }

    private static boolean active(DialogueState state) {
        return state == DialogueState.ACCEPTED || state == DialogueState.RUNNING;
    }

    private static String lastReply(ClientDialogueStore.Snapshot snapshot) {
        return snapshot.entries().get(snapshot.entries().size() - 1).content();
    }

    private static List<Object> outcome(ClientDialogueStore.Snapshot snapshot) {
        return List.of(snapshot.state(), snapshot.statusText());
    }
}
