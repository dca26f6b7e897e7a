/*
 * Bridges optional voice input and speech output to other mods through reflection alone. start
 * fetches a recorder from a static getRecorder call and begins recording, then stopAndSend stops
 * it, transcribes the bytes off-thread and sends the text as a "csi say" command. The recorder and
 * the recording flag are shared static state, so start must come before stopAndSend, and
 * reflective failures end as false, an empty string or no action.
 */
package com.veldazo.customsoul.client.compat;

import com.veldazo.customsoul.CustomSoulMod;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

public final class VexVoiceBridge {
    /**
     * Recorder from the last successful start; stopAndSend takes it and sets the field to null, so
     * one recording is stopped at most once.
     */
    private static Object recorder;
    private static boolean recording;
    private VexVoiceBridge() {
    }
    public static boolean isAvailable() {
        return ModList.get().isLoaded("verity_extended") && ModList.get().isLoaded("verity");
    }
    /**
     * Refuses when either required mod is missing or a recording is already running, so a second
     * start before stopAndSend returns false and changes nothing.
     */
    public static boolean start() {
        if (!isAvailable() || recording) return false;
        try {
            Class<?> handler = Class.forName("varmite.verity.client.KeybindHandler");
            recorder = handler.getMethod("getRecorder").invoke(null);
            if (recorder == null) return false;
            recorder.getClass().getMethod("startRecording").invoke(recorder);
            recording = true;
            return true;
        } catch (Throwable exception) {
            recorder = null;
            recording = false;
            CustomSoulMod.LOGGER.info("Optional VEX voice input is unavailable");
            return false;
        }
    }
    public static void stopAndSend() {
        final Object active = recorder;
        // The field is cleared before the flag is checked, so even a call with no recording in
        // progress drops the stored recorder.
        recorder = null;
        if (!recording || active == null) return;
        recording = false;
        try {
            final byte[] audio = (byte[]) active.getClass().getMethod("stopRecording").invoke(active);
            final AudioFormat format = (AudioFormat) active.getClass().getMethod("getAudioFormat").invoke(active);
            // An empty capture sends nothing, and the recording flag is already false at this
            // point.
            if (audio == null || audio.length == 0) return;
            // Transcription runs off-thread; the resulting command is sent back on the client thread.
            CompletableFuture.supplyAsync(() -> transcribe(audio, format))
                    .thenAccept(text -> {
                        // transcribe yields an empty string on any failure, so a failed
                        // transcription stops here without sending.
                        if (text.isBlank()) return;
                        Minecraft.m_91087_().execute(() -> {
                            if (Minecraft.m_91087_().f_91074_ != null) {
                                String message = text.replace('\n', ' ').strip();
                                // Newlines are flattened so the text stays a single command, then
                                // capped at 248 characters, so "csi say " and the message fit the
                                // 256 characters a command packet holds.
                                message = message.substring(0, Math.min(message.length(), 248));
                                Minecraft.m_91087_().f_91074_.f_108617_.m_246623_("csi say " + message);
                            }
                        });
                    });
        } catch (Throwable ignored) {
        }
    }
    /**
     * Does nothing for null or blank text, when the mods are absent, or when the reflective call
     * throws.
     */
    public static void speak(String text) {
        if (!isAvailable() || text == null || text.isBlank()) return;
        try {
            Class<?> bridge = Class.forName("com.hanchen.veritycustomapi.compat.OriginalVerityVoiceBridge");
            bridge.getMethod("speak", String.class).invoke(null, text);
        } catch (Throwable ignored) {
        }
    }
    public static boolean isRecording() { return recording; }
    /**
     * Calls a static transcribeAudio(byte[], AudioFormat); a non-String result or any thrown error
     * gives an empty string, never null.
     */
    public static String transcribe(byte[] audio, AudioFormat format) {
        try {
            Class<?> aiApi = Class.forName("varmite.verity.entity.llm.AiAPI");
            Method method = aiApi.getMethod("transcribeAudio", byte[].class, AudioFormat.class);
            Object result = method.invoke(null, audio, format);
            return result instanceof String value ? value.strip() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
