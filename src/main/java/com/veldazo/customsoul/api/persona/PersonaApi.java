/*
 * Public contract for reading, saving and deleting personas by id; writes may throw.
 */
package com.veldazo.customsoul.api.persona;

import com.veldazo.customsoul.persona.Persona;

public interface PersonaApi {
    Persona get(String personaId);
    void save(Persona persona) throws Exception;
    boolean delete(String personaId) throws Exception;
}
