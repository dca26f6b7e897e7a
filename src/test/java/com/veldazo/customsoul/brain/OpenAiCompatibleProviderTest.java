package com.veldazo.customsoul.brain;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import standin.chatapi.ChatApiStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The provider's own cancel, which the router relies on to stop its route chain. */
class OpenAiCompatibleProviderTest {

    @Test
    void cancelEndsASlowRequestAsCancelled() throws Exception {
        ChatApiStandIn api = ChatApiStandIn.start(0);
        try {
            api.slow(10_000);
            CustomSoulConfig.Endpoint endpoint = CustomSoulConfig.get().dialogue.endpoint("openai_compatible");
            endpoint.baseUrl = api.baseUrl();
            endpoint.model = "standin-chat";
            OpenAiCompatibleProvider provider = new OpenAiCompatibleProvider(endpoint, 15);
            JsonObject user = new JsonObject();
            user.addProperty("role", "user");
            user.addProperty("content", "take your time");
            JsonArray messages = new JsonArray();
            messages.add(user);
            CompletableFuture<DialogueResponse> pending = provider.complete(messages, new JsonArray());
            long deadline = System.currentTimeMillis() + 5_000;
            while (api.requests() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            provider.cancel();
            ExecutionException failure = assertThrows(ExecutionException.class, () -> pending.get(2, TimeUnit.SECONDS));
            assertEquals(FailureKind.CANCELLED, FailureKind.fromError(failure));
        } finally {
            api.stop();
        }
    }
}
