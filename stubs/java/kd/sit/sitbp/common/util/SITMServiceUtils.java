// Stand-in for the host's call of another app's micro-service: the object registered for the app
// and service name in the classpath resources META-INF/sitm-services.properties (app.service=class),
// its public method of that name taking those arguments, called in process.
package kd.sit.sitbp.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class SITMServiceUtils {
    private static final Properties REGISTRY = new Properties();
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        try {
            Enumeration<URL> resources = SITMServiceUtils.class.getClassLoader().getResources("META-INF/sitm-services.properties");
            while (resources.hasMoreElements()) {
                try (InputStream in = resources.nextElement().openStream()) {
                    REGISTRY.load(in);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object invokeSITService(String app, String service, String methodName, Object[] args) {
        Object target = SERVICES.computeIfAbsent(app + "." + service, SITMServiceUtils::create);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(app + "/" + service + " has no method " + methodName + " for these arguments");
    }

    private static Object create(String key) {
        String className = REGISTRY.getProperty(key);
        if (className == null) {
            throw new IllegalArgumentException("no micro-service registered as " + key);
        }
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
