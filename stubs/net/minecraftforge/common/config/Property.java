// Stand-in for Forge 1.7.10: one key of a Configuration; a value that doesn't parse gives the default.
package net.minecraftforge.common.config;

/**
 * Holds no name, type, default or bounds, which Forge's Property keeps.
 */
public class Property {

    String value;
    String comment;

    Property(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }

    public double getDouble(double def) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(int def) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(boolean def) {
        String v = value.trim();
        if (v.equalsIgnoreCase("true")) return true;
        if (v.equalsIgnoreCase("false")) return false;
        return def;
    }
}
