/*
 * Plain data holder for a character description, with nested persona and avatar groups whose
 * public fields callers read and fill directly; it has no logic beyond the defaults set on some
 * fields.
 */
package com.veldazo.customsoul.resource;

import java.util.List;

public final class CharacterManifest {
    public int schemaVersion;
    public String id;
    public String name;
    public String version;
    public String gameVersion;
    public String modVersion;
    public String author;
    public PersonaData persona;
    public Avatar avatar;
    /**
     * Starts as an immutable empty list, so callers must assign a new list rather than add to this
     * one.
     */
    public List<String> defaultSkills = List.of();

    public static final class PersonaData {
        public String displayName;
        public String systemPrompt;
        public String ttsVoiceId;
        public String portrait;
    }

    public static final class Avatar {
        public String type;
        public String model;
        public String texture;
        public String playerName;
        public float scale = 1.0F;
        public boolean physics = true;
        public String idleMotion;
        public String walkMotion;
        public String talkMotion;
    }
}
