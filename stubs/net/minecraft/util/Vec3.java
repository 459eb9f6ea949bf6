// Stand-in for Minecraft 1.7.10: a point or direction.
package net.minecraft.util;

public class Vec3 {

    public final double field_72450_a;
    public final double field_72448_b;
    public final double field_72449_c;

    /**
     * Public here, where the game's constructor is protected and vectors come from a static
     * factory.
     */
    public Vec3(double x, double y, double z) {
        field_72450_a = x;
        field_72448_b = y;
        field_72449_c = z;
    }

    public Vec3 func_72441_c(double x, double y, double z) {
        return new Vec3(field_72450_a + x, field_72448_b + y, field_72449_c + z);
    }

    public double func_72438_d(Vec3 other) {
        double dx = other.field_72450_a - field_72450_a;
        double dy = other.field_72448_b - field_72448_b;
        double dz = other.field_72449_c - field_72449_c;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
