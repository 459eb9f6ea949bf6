// Stand-in for Forge 1.7.10, written from this mod's callers: a plain text file of categories
// ("name {" ... "}"), "# " comments and key=value lines. get adds a missing key with its default.
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class Configuration {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File file;
    private final Map<String, Map<String, Property>> categories = new LinkedHashMap<String, Map<String, Property>>();
    private boolean changed;

    /**
     * Does not read the file, while Forge's constructor loads it, so load must be called here
     * first.
     */
    public Configuration(File file) {
        this.file = file;
    }

    public void load() {
        categories.clear();
        changed = false;
        if (!file.isFile()) {
            return;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            Map<String, Property> category = null;
            String comment = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#")) {
                    comment = line.substring(1).trim();
                } else if (line.endsWith("{")) {
                    category = category(line.substring(0, line.length() - 1).trim());
                } else if (line.equals("}")) {
                    category = null;
                } else if (category != null && line.indexOf('=') > 0) {
                    int eq = line.indexOf('=');
                    Property property = new Property(line.substring(eq + 1).trim());
                    property.comment = comment;
                    category.put(line.substring(0, eq).trim(), property);
                    comment = null;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public Property get(String category, String key, double defaultValue, String comment) {
        return property(category, key, String.valueOf(defaultValue), comment);
    }

    public Property get(String category, String key, int defaultValue, String comment) {
        return property(category, key, String.valueOf(defaultValue), comment);
    }

    public Property get(String category, String key, boolean defaultValue, String comment) {
        return property(category, key, String.valueOf(defaultValue), comment);
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        return property(category, key, defaultValue, comment);
    }

    private Property property(String category, String key, String defaultValue, String comment) {
        Map<String, Property> keys = category(category);
        Property property = keys.get(key);
        if (property == null) {
            property = new Property(defaultValue);
            keys.put(key, property);
            changed = true;
        }
        if (comment != null && !comment.equals(property.comment)) {
            property.comment = comment;
            changed = true;
        }
        return property;
    }

    private Map<String, Property> category(String name) {
        Map<String, Property> keys = categories.get(name);
        if (keys == null) {
            keys = new LinkedHashMap<String, Property>();
            categories.put(name, keys);
        }
        return keys;
    }

    public boolean hasChanged() {
        return changed;
    }

    public void save() {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Writer out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), UTF8);
            for (Map.Entry<String, Map<String, Property>> category : categories.entrySet()) {
                out.write(category.getKey() + " {\n");
                for (Map.Entry<String, Property> key : category.getValue().entrySet()) {
                    if (key.getValue().comment != null) out.write("    # " + key.getValue().comment + "\n");
                    // Writes no type prefixes and no file header, unlike Forge.
                    out.write("    " + key.getKey() + "=" + key.getValue().value + "\n\n");
                }
                out.write("}\n\n");
            }
            changed = false;
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }
}
