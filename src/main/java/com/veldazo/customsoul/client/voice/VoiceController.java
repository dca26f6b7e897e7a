/*
 * Runs push-to-talk voice input and spoken replies on the client. tick watches the VOICE_INPUT key
 * and start opens the microphone. stopAndTranscribe turns the recording into text through
 * transcribe and sends it to the target agent, while speak synthesizes reply audio and plays it.
 * Two counters act as tokens: SESSION for input and TTS_SESSION for speech. Each async callback
 * captures the value when it launches and drops its result if the counter has moved on, so
 * cancelInput and shutdown only need to bump them. State goes IDLE, RECORDING, TRANSCRIBING, then
 * back to IDLE.
 */
package com.veldazo.customsoul.client.voice;

import com.veldazo.customsoul.client.ClientKeyMappings;
import com.veldazo.customsoul.client.compat.VexVoiceBridge;
import com.veldazo.customsoul.config.CustomSoulConfig;
import com.veldazo.customsoul.entity.AgentEntity;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.Comparator;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class VoiceController {
    public enum State { IDLE, RECORDING, TRANSCRIBING }

    private static final MicrophoneCapture MICROPHONE = new MicrophoneCapture();
    private static final AudioPlayback PLAYBACK = new AudioPlayback();
    /**
     * Incremented when a recording starts and when input is cancelled or shut down; the auto-stop
     * timer and the transcription callback compare against it.
     */
    private static final AtomicLong SESSION = new AtomicLong();
    private static final AtomicLong TTS_SESSION = new AtomicLong();
    /**
     * Written from the timer thread and async callbacks as well as the client thread, hence
     * volatile.
     */
    private static volatile State state = State.IDLE;
    private static volatile UUID targetAgentId;
    /**
     * The previous key sample, so tick reacts only to press and release edges rather than to a
     * held key.
     */
    private static volatile boolean keyWasDown;
    /**
     * Kept so cancelInput and shutdown can cancel an in-flight recognition request.
     */
    private static volatile OpenAiVoiceService recognitionService;
    private static volatile OpenAiVoiceService synthesisService;

    private VoiceController() {
    }

    public static void tick(Minecraft minecraft) {
        // When f_91074_ or f_91073_ is missing, everything is torn down, so no recording, request
        // or playback outlives them.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            shutdown();
            return;
        }
        boolean enabled = CustomSoulConfig.get().voice.inputEnabled;
        // keyDown is forced false while input is disabled, so the key cannot start a recording
        // then.
        boolean keyDown = enabled && ClientKeyMappings.VOICE_INPUT.m_90857_();
        // A press edge starts a session; a release edge ends it only while still RECORDING, so
        // releasing during TRANSCRIBING does nothing.
        if (keyDown && !keyWasDown) {
            start(resolveTarget(minecraft).orElse(null));
        } else if (!keyDown && keyWasDown && state == State.RECORDING) {
            stopAndTranscribe();
        }
        keyWasDown = keyDown;
        // Turning input off mid-session cancels both RECORDING and TRANSCRIBING.
        if (!enabled && state != State.IDLE) {
            cancelInput();
        }
    }

    public static void setTarget(UUID agentId) {
        targetAgentId = agentId;
    }

    public static void toggle(UUID agentId) {
        // A call while TRANSCRIBING is ignored.
        if (state == State.RECORDING) stopAndTranscribe();
        else if (state == State.IDLE) start(agentId);
    }

    public static State state() {
        return state;
    }

    public static void speak(String text, String personaVoice) {
        if (!CustomSoulConfig.get().voice.ttsEnabled || text == null || text.isBlank()) return;
        // The new token invalidates any earlier synthesis callback, and the previous service is
        // cancelled and playback stopped first, so only the latest line is heard.
        long token = TTS_SESSION.incrementAndGet();
        PLAYBACK.stop();
        OpenAiVoiceService previous = synthesisService;
        synthesisService = null;
        if (previous != null) previous.cancel();
        CustomSoulConfig.Voice settings = effectiveVoiceConfig();
        // A blank base URL here means neither the voice config nor the dialogue endpoint has one,
        // so speech goes through the bridge instead.
        if (clean(settings.baseUrl).isBlank()) {
            VexVoiceBridge.speak(text);
            return;
        }
        try {
            OpenAiVoiceService service = new OpenAiVoiceService(settings);
            synthesisService = service;
            // A blank persona voice falls back to the configured ttsVoice; the text is cut to 2000
            // characters, e.g. a 2500-character reply sends characters 0 to 1999.
            String voice = clean(personaVoice).isBlank() ? CustomSoulConfig.get().voice.ttsVoice : personaVoice;
            service.synthesize(text.substring(0, Math.min(text.length(), 2000)), voice).whenComplete((audio, error) -> {
                // Both checks are needed: the token catches a newer speak or a shutdown, and the
                // identity check catches the service having been replaced or cleared.
                if (TTS_SESSION.get() != token || synthesisService != service) return;
                synthesisService = null;
                if (error != null || audio == null || audio.length == 0) showStatus("message.customsoul.tts_failed");
                else PLAYBACK.play(audio);
            });
        } catch (Exception exception) {
            // Only the current request reports failure; a stale one stays silent.
            if (TTS_SESSION.get() == token) showStatus("message.customsoul.tts_failed");
        }
    }

    public static void shutdown() {
        // Bumping both tokens makes every pending timer, transcription and synthesis callback drop
        // its result.
        SESSION.incrementAndGet();
        TTS_SESSION.incrementAndGet();
        keyWasDown = false;
        targetAgentId = null;
        state = State.IDLE;
        MICROPHONE.cancel();
        OpenAiVoiceService stt = recognitionService;
        recognitionService = null;
        if (stt != null) stt.cancel();
        OpenAiVoiceService tts = synthesisService;
        synthesisService = null;
        if (tts != null) tts.cancel();
        PLAYBACK.stop();
    }

    private static void start(UUID requestedTarget) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!CustomSoulConfig.get().voice.inputEnabled) return;
        // A null target, a missing f_91074_ or a session that is already active all stop here.
        if (requestedTarget == null || minecraft.f_91074_ == null || state != State.IDLE) {
            showStatus("message.customsoul.voice_no_agent");
            return;
        }
        targetAgentId = requestedTarget;
        // The token is taken before the microphone starts, so the timer below belongs to this
        // session only.
        long token = SESSION.incrementAndGet();
        if (!MICROPHONE.start(CustomSoulConfig.get().voice.maxRecordingSeconds)) {
            state = State.IDLE;
            showStatus("message.customsoul.microphone_unavailable");
            return;
        }
        state = State.RECORDING;
        showStatus("message.customsoul.recording");
        // Auto-stops after maxRecordingSeconds, e.g. 30; if the key was released first or the
        // session was cancelled, the token or state check turns the timer into a no-op.
        CompletableFuture.delayedExecutor(CustomSoulConfig.get().voice.maxRecordingSeconds, TimeUnit.SECONDS).execute(() -> {
            if (SESSION.get() == token && state == State.RECORDING) stopAndTranscribe();
        });
    }

    private static synchronized void stopAndTranscribe() {
        // Key release, toggle and the timer can all arrive here, the timer on its own thread;
        // synchronized, so only the first one moves out of RECORDING.
        if (state != State.RECORDING) return;
        state = State.TRANSCRIBING;
        // The token and agent are captured now, so a later cancel or target change cannot redirect
        // this result.
        long token = SESSION.get();
        UUID agentId = targetAgentId;
        showStatus("message.customsoul.transcribing");
        MICROPHONE.stop()
            .thenCompose(VoiceController::transcribe)
            .whenComplete((text, error) -> {
                Minecraft minecraft = Minecraft.m_91087_();
                // The result is applied on the client thread; a bumped SESSION means input was
                // cancelled or restarted, so the text is dropped and state is left alone.
                minecraft.execute(() -> {
                    if (SESSION.get() != token) return;
                    // State returns to IDLE before the checks, so a failure also ends the session.
                    state = State.IDLE;
                    if (error != null || text == null || text.isBlank()) {
                        showStatus("message.customsoul.transcription_failed");
                        return;
                    }
                    if (minecraft.f_91074_ != null && agentId != null) {
                        // Line breaks become spaces and the text is capped at 180 characters, e.g.
                        // a 250-character transcript sends its first 180; if f_91074_ or agentId
                        // is null, nothing is sent and no status is shown.
                        String message = text.replace('\n', ' ').replace('\r', ' ').strip();
                        message = message.substring(0, Math.min(message.length(), 180));
                        CustomSoulNetwork.sendAgentMessage(agentId, message);
                        showStatus("message.customsoul.voice_sent");
                    }
                });
            });
    }

    private static CompletableFuture<String> transcribe(byte[] pcm) {
        // Recordings shorter than 3200 bytes resolve to an empty string, which the caller reports
        // as a failed transcription.
        if (pcm == null || pcm.length < 3200) return CompletableFuture.completedFuture("");
        CustomSoulConfig.Voice settings = effectiveVoiceConfig();
        String baseUrl = clean(settings.baseUrl);
        // The order of preference is the HTTP endpoint, then the bridge on a pool thread, then a
        // failed future; constructor errors become a failed future so the caller's whenComplete
        // still runs.
        if (!baseUrl.isBlank()) {
            try {
                OpenAiVoiceService service = new OpenAiVoiceService(settings);
                recognitionService = service;
                return service.transcribe(pcm);
            } catch (Exception exception) {
                return CompletableFuture.failedFuture(exception);
            }
        }
        if (VexVoiceBridge.isAvailable()) {
            return CompletableFuture.supplyAsync(() -> VexVoiceBridge.transcribe(pcm, MicrophoneCapture.FORMAT));
        }
        return CompletableFuture.failedFuture(new IllegalStateException("Speech recognition is not configured"));
    }

    private static void cancelInput() {
        // Bumping SESSION makes the pending timer and transcription callback drop out; speech
        // playback is left alone.
        SESSION.incrementAndGet();
        MICROPHONE.cancel();
        OpenAiVoiceService service = recognitionService;
        recognitionService = null;
        if (service != null) service.cancel();
        state = State.IDLE;
        keyWasDown = false;
    }

    private static Optional<UUID> resolveTarget(Minecraft minecraft) {
        // The selected agent is kept while it is still owned and inside the box grown by 256;
        // otherwise the owned agent with the smallest m_20280_ inside the box grown by 64 is
        // chosen, or empty if there is none.
        if (targetAgentId != null) {
            boolean selectedStillOwned = minecraft.f_91073_
                .m_6443_(AgentEntity.class, minecraft.f_91074_.m_20191_().m_82400_(256.0), agent -> agent.isOwnedBy(minecraft.f_91074_))
                .stream()
                .anyMatch(agent -> agent.m_20148_().equals(targetAgentId));
            if (selectedStillOwned) return Optional.of(targetAgentId);
        }
        return minecraft.f_91073_.m_6443_(AgentEntity.class, minecraft.f_91074_.m_20191_().m_82400_(64.0), agent -> agent.isOwnedBy(minecraft.f_91074_))
            .stream().min(Comparator.comparingDouble(minecraft.f_91074_::m_20280_)).map(Entity::m_20148_);
    }

    private static void showStatus(String translationKey) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Posted to the client thread because callers include the timer thread and async
        // callbacks.
        minecraft.execute(() -> {
            if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(Component.m_237115_(translationKey), true);
        });
    }

    // Without a voice base URL, reuse the dialogue endpoint's URL and key while keeping the voice settings.
    private static CustomSoulConfig.Voice effectiveVoiceConfig() {
        CustomSoulConfig.Voice source = CustomSoulConfig.get().voice;
        // Fields are copied into a new Voice so the shared config is never modified; if the
        // dialogue endpoint is null or blank, the source is returned and callers fall back to the
        // bridge.
        if (!clean(source.baseUrl).isBlank()) return source;
        CustomSoulConfig.Endpoint dialogue = CustomSoulConfig.get().dialogue.endpoint(CustomSoulConfig.get().dialogue.provider);
        if (dialogue == null || clean(dialogue.baseUrl).isBlank()) return source;
        CustomSoulConfig.Voice fallback = new CustomSoulConfig.Voice();
        fallback.inputEnabled = source.inputEnabled;
        fallback.ttsEnabled = source.ttsEnabled;
        fallback.baseUrl = dialogue.baseUrl;
        fallback.apiKey = dialogue.apiKey;
        fallback.sttModel = source.sttModel;
        fallback.sttLanguage = source.sttLanguage;
        fallback.ttsModel = source.ttsModel;
        fallback.ttsVoice = source.ttsVoice;
        fallback.maxRecordingSeconds = source.maxRecordingSeconds;
        fallback.requestTimeoutSeconds = source.requestTimeoutSeconds;
        return fallback;
    }

    /**
     * Null-safe strip used by every blank check in this class.
     */
    private static String clean(String value) {
        return value == null ? "" : value.strip();
    }
}
