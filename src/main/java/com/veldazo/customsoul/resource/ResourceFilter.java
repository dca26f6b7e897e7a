/*
 * Four constants with no fields or methods of their own.
 */
package com.veldazo.customsoul.resource;

public enum ResourceFilter {
    ALL,
    MINE,
    PUBLIC,
    PLATFORM
}
