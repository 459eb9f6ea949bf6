// Stand-in for Minecraft 1.7.10, written from this mod's callers: a box with make, expand,
// inside and the ray intercept.
package net.minecraft.util;

public class AxisAlignedBB {

    public final double field_72340_a;
    public final double field_72338_b;
    public final double field_72339_c;
    public final double field_72336_d;
    public final double field_72337_e;
    public final double field_72334_f;

    private AxisAlignedBB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        field_72340_a = minX;
        field_72338_b = minY;
        field_72339_c = minZ;
        field_72336_d = maxX;
        field_72337_e = maxY;
        field_72334_f = maxZ;
    }

    public static AxisAlignedBB func_72330_a(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return new AxisAlignedBB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** A new box grown by the given amount on both sides of each axis. */
    public AxisAlignedBB func_72314_b(double x, double y, double z) {
        // Returns a new box, where the game's method grows this box in place and returns it.
        return new AxisAlignedBB(field_72340_a - x, field_72338_b - y, field_72339_c - z,
                field_72336_d + x, field_72337_e + y, field_72334_f + z);
    }

    public boolean func_72318_a(Vec3 v) {
        return v.field_72450_a > field_72340_a && v.field_72450_a < field_72336_d
                && v.field_72448_b > field_72338_b && v.field_72448_b < field_72337_e
                && v.field_72449_c > field_72339_c && v.field_72449_c < field_72334_f;
    }

    /** Where the segment from start to end first enters the box, or null. */
    public MovingObjectPosition func_72327_a(Vec3 start, Vec3 end) {
        // From a start inside the box this returns the start itself, where the game's gives the
        // nearest face crossing, and it records no side hit.
        double[] from = {start.field_72450_a, start.field_72448_b, start.field_72449_c};
        double[] to = {end.field_72450_a, end.field_72448_b, end.field_72449_c};
        double[] min = {field_72340_a, field_72338_b, field_72339_c};
        double[] max = {field_72336_d, field_72337_e, field_72334_f};
        double enter = 0.0;
        double leave = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            double d = to[axis] - from[axis];
            if (d == 0.0) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) return null;
                continue;
            }
            double t1 = (min[axis] - from[axis]) / d;
            double t2 = (max[axis] - from[axis]) / d;
            enter = Math.max(enter, Math.min(t1, t2));
            leave = Math.min(leave, Math.max(t1, t2));
        }
        if (enter > leave) return null;
        return new MovingObjectPosition(MovingObjectPosition.MovingObjectType.BLOCK,
                new Vec3(from[0] + (to[0] - from[0]) * enter, from[1] + (to[1] - from[1]) * enter,
                        from[2] + (to[2] - from[2]) * enter));
    }
}
