/*
 * Stand-in for the host platform's resource manager: it has no translations, so it gives the text
 * that the caller passes, with the args filled in.
 */
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String key, String bundle, Object... args) {
        return MessageFormat.format(text, args);
    }
}
