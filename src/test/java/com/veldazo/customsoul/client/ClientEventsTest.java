/*
 * Checks that stopping the game empties the client-side dialogue and memory stores and clears the
 * agent selection. The test spawns an agent, opens its manager, views Memory, sends a chat line,
 * and ticks until the dialogue completes so the stores hold data before the game stops.
 */
package com.veldazo.customsoul.client;

import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.client.memory.ClientMemoryStore;
import com.veldazo.customsoul.client.screen.ClientAgentSelection;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork.DialogueState;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import standin.Game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the client learned in a world is gone once the player leaves it. */
class ClientEventsTest {
    @Test
    void leavingTheWorldClearsTheClientStores() {
        Game game = Game.start();
        game.type("/csi agent spawn");
        AgentEntity agent = ClientAgentSelection.resolve();
        // The id is kept so both stores can still be queried for this agent after the game stops.
        UUID id = agent.m_20148_();
        game.type("key key.customsoul.agent_manager");
        game.type("click Memory");
        game.type("click Chat");
        game.type("type hello there");
        game.type("press enter");
        // Ticking is capped at 200, so a dialogue that never completes ends the loop and fails the
        // assertions below instead of hanging the test.
        for (int tick = 0; tick < 200 && ClientDialogueStore.snapshot(id).state() != DialogueState.COMPLETED; tick++) {
            game.tick();
        }
        assertEquals(2, ClientDialogueStore.snapshot(id).entries().size());
        assertTrue(ClientMemoryStore.snapshot(id).revision() > 0);

        game.stop();
        assertTrue(ClientDialogueStore.snapshot(id).entries().isEmpty());
        assertEquals(0, ClientMemoryStore.snapshot(id).revision());
        assertNull(ClientAgentSelection.selectedId());
    }
}
