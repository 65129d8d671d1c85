// Stand-in for the Minecraft server (Bukkit API), not the real server.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    GOLD('6'), GREEN('a'), RED('c'), YELLOW('e');

    private static final String CODES = "0-9a-fk-orA-FK-OR";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    // Turns altChar followed by a colour code into the section sign and that code
    public static String translateAlternateColorCodes(char altChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altChar)) + "([" + CODES + "])", "\u00a7$1");
    }

    public static String stripColor(String text) {
        return text.replaceAll("\u00a7[" + CODES + "]", "");
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
