// Stand-in for the host platform's ExtensionFactory: the implementation registered for a type under
// a name, read from the classpath resources META-INF/extensions/<type>.properties (name=class).
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ExtensionFactory<T> {
    private static final Map<Class<?>, ExtensionFactory<?>> FACTORIES = new ConcurrentHashMap<>();
    private final Class<T> type;
    private final Properties registry = new Properties();
    private final Map<String, T> extensions = new ConcurrentHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        try {
            Enumeration<URL> resources = type.getClassLoader().getResources("META-INF/extensions/" + type.getName() + ".properties");
            while (resources.hasMoreElements()) {
                try (InputStream in = resources.nextElement().openStream()) {
                    registry.load(in);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return (ExtensionFactory<T>) FACTORIES.computeIfAbsent(type, ExtensionFactory::new);
    }

    /** Throws for a name that nothing is registered under. */
    public T getExtension(String name) {
        String className = name == null ? null : registry.getProperty(name);
        if (className == null) {
            throw new IllegalArgumentException(type.getName() + " has no extension " + name);
        }
        return extensions.computeIfAbsent(name, key -> {
            try {
                return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
