/*
 * Routes warnings from the virtual hologram layer to one Log4j logger named EisenHolo, keeping the
 * throwable for stack traces.
 */
package com.welnoza.eisenholo.virtual;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Logger interno da camada virtual. */
final class EisenHoloModLog {

    private static final Logger LOG = LogManager.getLogger("EisenHolo");

    private EisenHoloModLog() {
    }

    static void warn(String message, Throwable t) {
        LOG.warn(message, t);
    }
}
