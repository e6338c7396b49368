// Stand-in for the host's call of another app's micro-service: the object registered for the
// service name in the app's classpath resource META-INF/sitm/<app>.properties (service=class), its
// public method of that name taking those arguments, called in process.
package kd.sit.sitbp.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class SITMServiceUtils {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static Object invokeSITService(String app, String service, String methodName, Object[] args) {
        Object target = SERVICES.computeIfAbsent(app + "/" + service, key -> create(app, service));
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

    private static Object create(String app, String service) {
        Properties registry = new Properties();
        try (InputStream in = SITMServiceUtils.class.getClassLoader().getResourceAsStream("META-INF/sitm/" + app + ".properties")) {
            if (in != null) {
                registry.load(in);
            }
            String className = registry.getProperty(service);
            if (className == null) {
                throw new IllegalArgumentException("app " + app + " has no micro-service " + service);
            }
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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
