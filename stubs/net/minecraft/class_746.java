// Stand-in for Minecraft's ClientPlayerEntity (class_746), not the real game: messages go to standard output.
package net.minecraft;

public class class_746 extends class_1297 {
    public class_746(double x, double y, double z) {
        super(x, y, z);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[message] " + message.getString());
    }
}
