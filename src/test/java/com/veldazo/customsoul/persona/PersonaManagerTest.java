/*
 * Tests PersonaManager loading against the built-in presets, a saved edit that overrides a preset,
 * and the default persona for unknown ids. It also checks that the API refuses ids it cannot keep.
 * BuiltInPersonas.register() must run before all() is read.
 */
package com.veldazo.customsoul.persona;

import com.veldazo.customsoul.api.internal.PersonaApiImpl;
import com.veldazo.customsoul.brain.offline.VoiceStyle;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The built-in presets, saved edits of them, the default fallback and refused ids. */
class PersonaManagerTest {
    /**
     * Used only to reach the id check in save. PersonaManager.save itself is called directly
     * below.
     */
    private final PersonaApiImpl api = new PersonaApiImpl();

    @Test
    void presetsAreListedLoadableAndEachGivesItsOwnOfflineStyle() throws Exception {
        BuiltInPersonas.register();
        assertFalse(BuiltInPersonas.all().isEmpty());
        for (Persona preset : BuiltInPersonas.all()) {
            // Each preset id must load an equal persona while no saved file overrides it.
            assertEquals(preset, PersonaManager.load(preset.id()));
        }
        Set<VoiceStyle> styles = BuiltInPersonas.all().stream()
                .map(preset -> VoiceStyle.detect(preset.systemPrompt())).collect(Collectors.toSet());
        // VoiceStyle.detect runs on each preset's prompt. No preset may fall to NEUTRAL, and the
        // set being as large as the preset list means no two presets share a style.
        assertFalse(styles.contains(VoiceStyle.NEUTRAL));
        assertEquals(BuiltInPersonas.all().size(), styles.size());

        // A saved edit of a preset wins over it; deleting the edit brings the preset back.
        Persona preset = BuiltInPersonas.all().get(0);
        // The edited copy keeps the preset's id, so saving it shadows the preset until it is
        // deleted.
        Persona edited = new Persona(preset.id(), "Edited", "Edited prompt", "", "");
        PersonaManager.save(edited);
        assertEquals(edited, PersonaManager.load(preset.id()));
        PersonaManager.delete(preset.id());
        assertEquals(preset, PersonaManager.load(preset.id()));
    }

    @Test
    void unknownIdsGiveTheDefaultAndIdsTheAgentWouldDropAreRefused() {
        // Both an unknown id and null fall back to the default persona instead of throwing.
        assertEquals(Persona.defaultPersona(), PersonaManager.load("test:nobody"));
        assertEquals(Persona.defaultPersona(), PersonaManager.load(null));
        // An id with a slash is refused by the API, and the exception message is the code
        // INVALID_PERSONA_ID itself.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> api.save(new Persona("a/b", "Bad", "", "", "")));
        assertEquals("INVALID_PERSONA_ID", refused.getMessage());
    }
}
