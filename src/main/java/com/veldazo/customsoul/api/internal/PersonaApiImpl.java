/*
 * Serves persona load, save and delete through the public API by passing each call straight to
 * PersonaManager; that class's exceptions reach the caller unchanged.
 */
package com.veldazo.customsoul.api.internal;

import com.veldazo.customsoul.api.persona.PersonaApi;
import com.veldazo.customsoul.persona.Persona;
import com.veldazo.customsoul.persona.PersonaManager;

public final class PersonaApiImpl implements PersonaApi {
    @Override public Persona get(String personaId) { return PersonaManager.load(personaId); }
    @Override public void save(Persona persona) throws Exception { PersonaManager.save(persona); }
    @Override public boolean delete(String personaId) throws Exception { return PersonaManager.delete(personaId); }
}
