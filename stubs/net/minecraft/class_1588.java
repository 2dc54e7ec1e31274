// Stand-in for Minecraft's HostileEntity (class_1588), not the real game.
package net.minecraft;

public class class_1588 extends class_1297 {
    public class_1588(double x, double y, double z) {
        super(x, y, z);
    }
}
