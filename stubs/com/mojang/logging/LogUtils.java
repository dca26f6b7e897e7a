// Stand-in for the host (com.mojang.logging.LogUtils), written for this project; not the real host code.
package com.mojang.logging;

import org.slf4j.Logger;

public class LogUtils {
    protected LogUtils() {
    }

    public static Logger getLogger() {
        return null;
    }
}
