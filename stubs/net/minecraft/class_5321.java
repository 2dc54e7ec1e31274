// Stand-in for Minecraft's RegistryKey (class_5321), not the real game.
package net.minecraft;

public record class_5321(class_2960 method_29177) {
}
