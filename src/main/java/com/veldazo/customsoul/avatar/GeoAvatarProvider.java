/*
 * Loads a Geo avatar by looking up its installed definition in LocalResourceManager and parsing
 * the model file that definition names with GeoModelLoader.
 */
package com.veldazo.customsoul.avatar;

import com.veldazo.customsoul.api.avatar.AvatarInstance;
import com.veldazo.customsoul.api.avatar.AvatarLoadContext;
import com.veldazo.customsoul.api.avatar.AvatarProvider;
import com.veldazo.customsoul.resource.LocalResourceManager;

public final class GeoAvatarProvider implements AvatarProvider {
    @Override
    public AvatarInstance load(AvatarLoadContext context) throws Exception {
        // An id with no installed definition fails here, before any file is read.
        AvatarDefinition definition = LocalResourceManager.avatar(context.avatarId()).orElseThrow(() -> new IllegalArgumentException("Avatar is not installed"));
        GeoModelData model = GeoModelLoader.load(definition.model());
        return new GeoAvatarInstance(definition, model);
    }
}
