package com.veldazo.customsoul.resource;

/**
 * Immutable listing row combining cloud metadata with whether this account holds a cached copy.
 */
public record CloudResourceEntry(String id, ResourcePackType type, String name, long size, long updatedAt, boolean owner, boolean publicResource, boolean platform, String downloadUrl, String sha256, boolean cached) {
}
