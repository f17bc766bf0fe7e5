// Stand-in for Minecraft's text component: a literal or a translation key resolved from assets/*/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.jar.JarEntry;
import java.util.stream.Stream;

/**
 * Has no equals override, so components with the same text compare by identity, unlike Minecraft,
 * where components with equal contents, siblings and style are equal.
 */
public class Component {
    private static Map<String, String> language;
    private final String text;
    private final boolean translate;
    private final Style style;

    private Component(String text, boolean translate, Style style) {
        this.text = text;
        this.translate = translate;
        this.style = style;
    }

    public static Component literal(String text) { return new Component(text, false, Style.EMPTY); }

    public static Component translatable(String key) { return new Component(key, true, Style.EMPTY); }

    public Component withStyle(UnaryOperator<Style> f) { return new Component(text, translate, f.apply(style)); }

    /** The text shown: the literal, or the translation of the key (the key itself when missing). */
    public String getString() { return translate ? lang().getOrDefault(text, text) : text; }

    /**
     * Returns the resolved text here, whereas Minecraft's toString prints a debug form of the
     * contents and style.
     */
    @Override public String toString() { return getString(); }

    private static synchronized Map<String, String> lang() {
        if (language == null) {
            language = new HashMap<>();
            try {
                Enumeration<URL> roots = Component.class.getClassLoader().getResources("assets");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    for (URL file : langFiles(root))
                        try (InputStream in = file.openStream()) {
                            JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                            for (Map.Entry<String, JsonElement> e : o.entrySet()) language.put(e.getKey(), e.getValue().getAsString());
                        }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Reading assets/*/lang/en_us.json failed", e);
            }
        }
        return language;
    }

    private static List<URL> langFiles(URL root) throws Exception {
        List<URL> out = new ArrayList<>();
        if (root.getProtocol().equals("file")) {
            try (Stream<Path> dirs = Files.list(Paths.get(root.toURI()))) {
                for (Path d : (Iterable<Path>) dirs::iterator) {
                    Path f = d.resolve("lang/en_us.json");
                    if (Files.isRegularFile(f)) out.add(f.toUri().toURL());
                }
            }
        } else if (root.openConnection() instanceof JarURLConnection jar) {
            String base = root.toString().substring(0, root.toString().indexOf("!/") + 2);
            for (JarEntry e : java.util.Collections.list(jar.getJarFile().entries()))
                if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) out.add(new URL(base + e.getName()));
        }
        return out;
    }
}
