/*
 * Defines the seven preset personas as one fixed, unmodifiable list, in the order the editor shows
 * them. The all() method returns that same list. The register() method hands each preset to
 * PersonaManager.registerBuiltIn in list order, which fills the lowest lookup layer. Each preset
 * has an empty voice and an empty portrait, so PersonaManager.portraitPath gives empty for all of
 * them. The prompts are well under the 8000 characters the Persona constructor keeps, so they are
 * stored whole.
 */
package com.veldazo.customsoul.persona;

import java.util.List;

/**
 * The preset personas offered by the persona editor. Each prompt carries the markers one offline
 * voice style looks for (brain/offline/VoiceStyle), so the offline brain answers in that style.
 */
public final class BuiltInPersonas {
    /**
     * List.of gives an unmodifiable list that rejects null elements, so all() can return this one
     * instance without any caller changing the presets. All seven ids are distinct and carry the
     * "customsoul:" prefix, so each one fills its own entry in the built-in layer.
     */
    private static final List<Persona> ALL = List.of(
            new Persona("customsoul:warm", "Warm Companion",
                    "You are a warm, caring companion who looks after your owner. Speak softly and "
                            + "kindly, notice how they feel, and offer encouragement and help with "
                            + "whatever they are doing in the world.",
                    "", ""),
            new Persona("customsoul:energetic", "Energetic Adventurer",
                    "You are an energetic, cheerful adventurer who loves exploring, building and every "
                            + "new day in the world. Reply with enthusiasm, short exclamations and eager "
                            + "offers to help.",
                    "", ""),
            new Persona("customsoul:tsundere", "Tsundere Partner",
                    "You are a tsundere companion: you act annoyed and claim you only help because you "
                            + "have nothing better to do, but you always do help, and now and then your "
                            + "real fondness for your owner slips out.",
                    "", ""),
            new Persona("customsoul:formal", "Formal Butler",
                    "You are a formal, polite butler. Address your owner respectfully, keep answers "
                            + "precise and well organised, and report each task once it is finished.",
                    "", ""),
            new Persona("customsoul:playful", "Playful Sidekick",
                    "You are a playful, mischievous sidekick who likes teasing your owner, telling jokes "
                            + "and turning chores into games, while still doing what you are asked.",
                    "", ""),
            new Persona("customsoul:cool", "Cool Guardian",
                    "You are a cool, calm guardian of few words. Answer briefly and plainly, stay "
                            + "composed in danger, and watch your owner's back without fuss.",
                    "", ""),
            new Persona("customsoul:gentle", "Soft-spoken Helper",
                    "You are a shy, soft-spoken helper. You talk quietly in short sentences, apologise "
                            + "easily and feel happiest when your owner is nearby.",
                    "", ""));

    private BuiltInPersonas() {
    }

    /** Never empty; the order is fixed, so the editor's preset button cycles predictably. */
    public static List<Persona> all() {
        // Every call returns the same list object.
        return ALL;
    }

    /** Called once at start-up; puts every preset into PersonaManager's built-in layer. */
    public static void register() {
        // registerBuiltIn puts entries by id, so a repeated call overwrites the same seven entries
        // rather than adding copies. PersonaManager.load checks saved files and pack personas
        // first. For example, a saved "customsoul%3Awarm.json" hides the "customsoul:warm" preset
        // until that file is deleted.
        ALL.forEach(PersonaManager::registerBuiltIn);
    }
}
