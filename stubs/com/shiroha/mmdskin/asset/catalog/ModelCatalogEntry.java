// Stand-in for the host (com.shiroha.mmdskin.asset.catalog.ModelCatalogEntry), written for this project; not the real host code.
package com.shiroha.mmdskin.asset.catalog;

import java.util.List;

public class ModelCatalogEntry {
    protected ModelCatalogEntry() {
    }

    public String getDisplayName() {
        return null;
    }

    public String getFolderName() {
        return null;
    }

    public String getFormatDescription() {
        return null;
    }

    public String getFormattedSize() {
        return null;
    }

    public static void invalidateCache() {
    }

    public static List<ModelCatalogEntry> scanModels() {
        return null;
    }
}
