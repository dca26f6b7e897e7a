/*
 * Starts a game whose microphone plays a generated one-second tone and whose voice settings point
 * at a local speech server. It then covers recording by button and by key, replies and dance music
 * played into speaker.wav, the Fish request body, and the cases where nothing is sent. Before each
 * test the voice controller is shut down and the voice and dialogue config reset, so each test
 * sets only what it changes. The agent id is read once after spawning and used by all tests.
 */
package com.veldazo.customsoul.client.voice;

import com.veldazo.customsoul.agent.AgentSelection;
import com.veldazo.customsoul.brain.DialogueHistoryEntry;
import com.veldazo.customsoul.client.ClientKeyMappings;
import com.veldazo.customsoul.client.dialogue.ClientDialogueStore;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.speech.SpeechApiStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Voice input and spoken replies as the game joins them, against the speech API stand-in on
 * loopback and the stand-in sound device. The device is registered by the services file in
 * stubs/standin/sound, which this class adds to the context class path (threads started from the
 * test thread inherit it). The microphone hears a one-second tone; the agent answers offline.
 */
class VoiceControllerTest {
    /**
     * Context class loader from before the swap, put back after the game stops.
     */
    private static ClassLoader previousLoader;
    private static SpeechApiStandIn speech;
    private static Game game;
    private static UUID agentId;

    @BeforeAll
    static void startGame() throws Exception {
        previousLoader = Thread.currentThread().getContextClassLoader();
        URL soundDevice = Path.of("stubs/standin/sound/").toUri().toURL();
        // The sound-device folder is added on top of the previous loader before the game starts.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {soundDevice}, previousLoader));
        // The tone is written to mic.wav in the game folder, and its path is set as standin.micWav
        // before Game.start.
        System.setProperty("standin.micWav", tone(FMLPaths.GAMEDIR.get().resolve("mic.wav")).toString());
        speech = SpeechApiStandIn.start(0);
        game = Game.start();
        // The spawn command must return 1 before the agent id is read.
        assertEquals(1, game.server().runCommand(game.player(), "csi agent spawn"));
        agentId = AgentSelection.get(game.player()).orElseThrow().m_20148_();
    }

    @AfterAll
    static void stopGame() {
        game.stop();
        speech.stop();
        Thread.currentThread().setContextClassLoader(previousLoader);
    }

    @BeforeEach
    void voiceAtTheStandIn() {
        // The controller is shut down and ticked once before the settings below are reset for the
        // next test.
        VoiceController.shutdown();
        game.tick();
        CustomSoulConfig.Voice voice = CustomSoulConfig.get().voice;
        voice.inputEnabled = true;
        voice.ttsEnabled = false;
        voice.provider = VoiceProvider.OPENAI.id();
        voice.baseUrl = speech.baseUrl();
        // Empty ttsUrl and apiKey, no dialogue endpoints and offline answers on, so replies need
        // no chat server.
        voice.ttsUrl = "";
        voice.apiKey = "";
        CustomSoulConfig.get().dialogue.endpoints.clear();
        CustomSoulConfig.get().dialogue.offlineEnabled = true;
    }

    @Test
    void buttonRecordingIsTranscribedAndTheAgentAnswers() throws Exception {
        UUID before = ClientDialogueStore.snapshot(agentId).requestId();
        VoiceController.toggle(agentId);
        assertEquals(VoiceController.State.RECORDING, VoiceController.state());
        // 1300 ms pass between the two toggles.
        Thread.sleep(1300);
        VoiceController.toggle(agentId);
        assertHeardAndAnswered(awaitReply(before));
    }

    @Test
    void pushToTalkKeyRecordsWhileHeld() throws Exception {
        UUID before = ClientDialogueStore.snapshot(agentId).requestId();
        // Press and release each take effect on the tick that follows.
        ClientKeyMappings.VOICE_INPUT.press();
        game.tick();
        assertEquals(VoiceController.State.RECORDING, VoiceController.state());
        Thread.sleep(1300);
        ClientKeyMappings.VOICE_INPUT.release();
        game.tick();
        assertHeardAndAnswered(awaitReply(before));
    }

    @Test
    void completedReplyIsSpokenIntoTheSpeakerFile() throws Exception {
        CustomSoulConfig.get().voice.ttsEnabled = true;
        Path speaker = FMLPaths.GAMEDIR.get().resolve("speaker.wav");
        // The speaker file is deleted first, so its appearing marks this reply's playback.
        // Syntheses must rise by exactly one, and the request's input must be the reply text.
        Files.deleteIfExists(speaker);
        int before = speech.syntheses();
        UUID previous = ClientDialogueStore.snapshot(agentId).requestId();
        CustomSoulNetwork.sendAgentMessage(agentId, "hello there");
        String reply = last(awaitReply(previous)).content();
        awaitTicking(() -> Files.exists(speaker), 15_000);
        assertEquals(before + 1, speech.syntheses());
        assertEquals(reply, speech.lastSpeechRequest().get("input").getAsString());
        try (AudioInputStream played = AudioSystem.getAudioInputStream(speaker.toFile())) {
            assertTrue(played.getFrameLength() > 0, "the spoken reply reached the speaker");
        }
    }

    @Test
    void danceMusicInWavPlaysIntoTheSpeakerFile() throws Exception {
        Path speaker = FMLPaths.GAMEDIR.get().resolve("speaker.wav");
        Files.deleteIfExists(speaker);
        // The tone becomes song.wav in the bounce project, whose name is typed into field 2 of the
        // editor. The played file must hold 16000 frames, the tone's one second at 16 kHz.
        tone(FMLPaths.CONFIGDIR.get().resolve("customsoul/mmd/bounce/song.wav"));
        for (String line : List.of("key key.customsoul.agent_manager", "click Dance", "click Edit project", "focus 2",
                "type song.wav", "click Save", "click Dance", "click Play")) {
            game.type(line);
        }
        try {
            awaitTicking(() -> Files.exists(speaker), 15_000);
            try (AudioInputStream played = AudioSystem.getAudioInputStream(speaker.toFile())) {
                assertEquals(16000, played.getFrameLength());
            }
        } finally {
            // Stopped in finally so the dance does not continue into later tests.
            game.type("/csi dance stop");
            game.tick();
        }
    }

    @Test
    void fishPresetSendsItsOwnBodyAndTheKey() throws Exception {
        CustomSoulConfig.Voice voice = CustomSoulConfig.get().voice;
        voice.ttsEnabled = true;
        voice.provider = VoiceProvider.FISH.id();
        // Fish sends to its ttsUrl on the speech server's port, with the text in text, the voice
        // in reference_id and the key in a bearer Authorization header.
        voice.ttsUrl = "http://127.0.0.1:" + speech.port() + "/v1/tts";
        voice.apiKey = "fish-key";
        Path speaker = FMLPaths.GAMEDIR.get().resolve("speaker.wav");
        Files.deleteIfExists(speaker);
        VoiceController.speak("Fish style speech.", "voice-42");
        awaitTicking(() -> Files.exists(speaker), 15_000);
        assertEquals("Fish style speech.", speech.lastSpeechRequest().get("text").getAsString());
        assertEquals("voice-42", speech.lastSpeechRequest().get("reference_id").getAsString());
        assertEquals("Authorization: Bearer fish-key", speech.lastKeyHeader());
    }

    @Test
    void switchedOffVoiceNeitherRecordsNorSpeaks() throws Exception {
        // With input off, toggle leaves the state IDLE. ttsEnabled is still false from the reset,
        // so speak must not synthesise either, and 300 ms gives any request time to arrive.
        CustomSoulConfig.get().voice.inputEnabled = false;
        int transcriptions = speech.transcriptions();
        int syntheses = speech.syntheses();
        VoiceController.toggle(agentId);
        assertEquals(VoiceController.State.IDLE, VoiceController.state());
        VoiceController.speak("Nobody should hear this.", "");
        Thread.sleep(300);
        assertEquals(transcriptions, speech.transcriptions());
        assertEquals(syntheses, speech.syntheses());
    }

    @Test
    void withNoAddressNothingIsSentAndInputEndsIdle() throws Exception {
        // With an empty baseUrl, after a 400 ms recording and a speak call the state must return
        // to IDLE with no request counted and no dialogue entry added.
        CustomSoulConfig.get().voice.baseUrl = "";
        CustomSoulConfig.get().voice.ttsEnabled = true;
        int requests = speech.transcriptions() + speech.syntheses();
        int entries = ClientDialogueStore.snapshot(agentId).entries().size();
        VoiceController.toggle(agentId);
        Thread.sleep(400);
        VoiceController.toggle(agentId);
        VoiceController.speak("Nobody should hear this.", "");
        awaitTicking(() -> VoiceController.state() == VoiceController.State.IDLE, 5_000);
        assertEquals(requests, speech.transcriptions() + speech.syntheses());
        assertEquals(entries, ClientDialogueStore.snapshot(agentId).entries().size());
    }

    @Test
    void tooShortRecordingIsNotTranscribed() {
        int transcriptions = speech.transcriptions();
        int entries = ClientDialogueStore.snapshot(agentId).entries().size();
        // Two toggles back to back make a recording too short to send.
        VoiceController.toggle(agentId);
        VoiceController.toggle(agentId);
        awaitTicking(() -> VoiceController.state() == VoiceController.State.IDLE, 5_000);
        assertEquals(transcriptions, speech.transcriptions());
        assertEquals(entries, ClientDialogueStore.snapshot(agentId).entries().size());
    }

    /** The transcript the stand-in computed from the recording was the agent's message. */
    private static void assertHeardAndAnswered(ClientDialogueStore.Snapshot reply) {
        List<DialogueHistoryEntry> entries = reply.entries();
        assertEquals(CustomSoulNetwork.DialogueState.COMPLETED, reply.state());
        // The last entry is the assistant reply, so the transcript is the one before it. The
        // pattern accepts 1.0 to 2.9 seconds at -10 to -19 decibels.
        String heard = entries.get(entries.size() - 2).content();
        assertTrue(heard.matches("I spoke for [12]\\.\\d seconds at -1\\d decibels"), heard);
        assertEquals("assistant", last(reply).role());
    }

    /** Ticks until a request newer than the one before has finished with an answer. */
    private static ClientDialogueStore.Snapshot awaitReply(UUID before) {
        awaitTicking(() -> {
            ClientDialogueStore.Snapshot now = ClientDialogueStore.snapshot(agentId);
            // A new request id alone is not enough; the request must also be COMPLETED with an
            // assistant entry last.
            return !now.requestId().equals(before) && now.state() == CustomSoulNetwork.DialogueState.COMPLETED
                    && last(now).role().equals("assistant");
        }, 20_000);
        return ClientDialogueStore.snapshot(agentId);
    }

    private static DialogueHistoryEntry last(ClientDialogueStore.Snapshot snapshot) {
        return snapshot.entries().get(snapshot.entries().size() - 1);
    }

    private static void awaitTicking(BooleanSupplier done, long millis) {
        // Uses a wall-clock deadline rather than a tick count, checked before each tick with a 10
        // ms sleep between ticks.
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            game.tick();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One second of a 440 Hz tone at a third of full scale (about -13 dB), 16 kHz mono. */
    private static Path tone(Path file) throws Exception {
        // 32000 bytes hold 16000 16-bit samples, one second at 16 kHz. Each sample is stored low
        // byte first to match the little-endian format below.
        byte[] pcm = new byte[32000];
        for (int index = 0; index < pcm.length / 2; index++) {
            // The amplitude is 32767 / 3, about 10922.
            short sample = (short) (Math.sin(2 * Math.PI * 440 * index / 16000.0) * 32767 / 3);
            pcm[2 * index] = (byte) sample;
            pcm[2 * index + 1] = (byte) (sample >> 8);
        }
        AudioFormat format = new AudioFormat(16000.0F, 16, 1, true, false);
        // The frame length is pcm.length / 2 = 16000 because each mono frame is two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2), AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }
}
