// Stand-in for the host platform's Log, with {} placeholders.
package kd.bos.logging;

public interface Log {
    void debug(String format, Object... args);

    void info(String format, Object... args);
}
