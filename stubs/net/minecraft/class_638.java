// Stand-in for Minecraft's ClientWorld (class_638), not the real game: a dimension key and a list of entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 {
    private final class_5321 key;
    public final List<class_1297> entities = new ArrayList<>();

    public class_638(class_5321 key) {
        this.key = key;
    }

    public class_5321 method_27983() {
        return key;
    }

    /** The entities other than {@code except} whose boxes meet {@code box}. */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity != except && entity.method_5829().method_994(box)) {
                found.add(entity);
            }
        }
        return found;
    }
}
