// Stand-in for Minecraft's Text (class_2561), not the real game: a translatable text is shown
// through the language file that the host loads into LANGUAGE.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2561 {
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String key;
    private final Object[] args;

    private class_2561(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public static class_2561 method_43470(String literal) {
        return new class_2561(literal, null);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    public String getString() {
        return args == null ? key : String.format(LANGUAGE.getOrDefault(key, key), args);
    }
}
