package com.veldazo.customsoul.resource;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * Turns resource error codes into localized messages, with a neutral {@code CODE: detail} text as fallback.
 */
public final class ResourceMessages {
    private ResourceMessages() {
    }

    /** Localized message for {@code error}; unknown codes fall back to the generic error key. */
    public static Component describe(ResourceError error) {
        String key = "resource.customsoul.error." + error.code();
        // If no translation exists for this code, the GENERIC key is used, still with the detail
        // as its only argument.
        if (!Language.m_128107_().m_6722_(key)) {
            return Component.m_237110_("resource.customsoul.error.GENERIC", new Object[]{error.detail()});
        }
        return Component.m_237110_(key, new Object[]{error.detail()});
    }

    /** Neutral {@code CODE: detail} text, not a translation key. */
    public static String neutral(ResourceError error) {
        // Gives "ACCOUNT_REQUIRED: text", or just "ACCOUNT_REQUIRED" when the detail is blank.
        return error.detail().isBlank() ? error.code() : error.code() + ": " + error.detail();
    }

    /**
     * Only a ResourceException keeps its code. Any other exception becomes UNKNOWN, and its
     * message is dropped.
     */
    public static ResourceError from(Exception exception) {
        if (exception instanceof ResourceException resourceException) {
            return new ResourceError(resourceException.errorCode(), "");
        }
        return new ResourceError("UNKNOWN", "");
    }

    public static ResourceError from(Exception exception, String detail) {
        if (exception instanceof ResourceException resourceException) {
            return new ResourceError(resourceException.errorCode(), detail);
        }
        return new ResourceError("UNKNOWN", detail);
    }
}
