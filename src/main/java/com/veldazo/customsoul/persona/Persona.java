package com.veldazo.customsoul.persona;

/**
 * Who an agent is: its name, the system prompt sent first to the dialogue provider, an optional
 * TTS voice and an optional portrait file. Fields are never null and are cut to the lengths the
 * network codec writes (id 128, name 64, prompt 8000, voice 128, portrait 256), so any persona can
 * be sent. Gson builds records through this constructor too, so loaded JSON is normalised the
 * same way.
 */
public record Persona(String id, String displayName, String systemPrompt, String ttsVoiceId, String portrait) {
    private static final String DEFAULT_ID = "customsoul:default";

    public Persona {
        id = limit(id, 128);
        displayName = limit(displayName, 64);
        systemPrompt = limit(systemPrompt, 8_000);
        ttsVoiceId = limit(ttsVoiceId, 128);
        portrait = limit(portrait, 256);
    }

    public static Persona defaultPersona() {
        return new Persona(DEFAULT_ID, "Companion",
                "You are a friendly companion in the world of Minecraft. Help your owner, answer in a "
                        + "natural, conversational tone and keep replies short.",
                "", "");
    }

    private static String limit(String value, int maximum) {
        return value == null ? "" : value.substring(0, Math.min(value.length(), maximum));
    }
}
