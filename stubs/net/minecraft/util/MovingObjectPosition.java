// Stand-in for Minecraft 1.7.10: what a ray hit, and where.
package net.minecraft.util;

public class MovingObjectPosition {

    public enum MovingObjectType {
        MISS, BLOCK, ENTITY
    }

    public final MovingObjectType field_72313_a;
    public final Vec3 field_72307_f;

    public MovingObjectPosition(MovingObjectType type, Vec3 hit) {
        field_72313_a = type;
        field_72307_f = hit;
    }
}
