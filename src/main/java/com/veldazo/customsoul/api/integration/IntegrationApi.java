/*
 * Registers external task adapters and reports the ids of those currently active.
 */
package com.veldazo.customsoul.api.integration;

import java.util.Collection;

public interface IntegrationApi {
    boolean register(ExternalTaskAdapter adapter);
    Collection<String> activeAdapterIds();
}
