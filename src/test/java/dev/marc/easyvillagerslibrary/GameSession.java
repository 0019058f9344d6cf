package dev.marc.easyvillagerslibrary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import standin.launch.Launcher;

/**
 * One fresh stand-in game, started as the README's start command starts it (its own game class loader, the mod's
 * mixins applied, Console.boot()), and played by console lines: {@code GameSession.start().run("give library")}.
 */
public final class GameSession {
    /** The game's class loader: the mod and the stand-in as the game runs them. */
    public final ClassLoader loader;
    /** What the console printed at start. */
    public final String report;
    private final Method run;

    private GameSession(ClassLoader loader) throws Exception {
        this.loader = loader;
        Class<?> console = Class.forName("standin.Console", true, loader);
        this.report = (String) invoke(console.getMethod("boot"));
        this.run = console.getMethod("run", String.class);
    }

    public static GameSession start() throws Exception {
        return new GameSession(Launcher.newGameLoader());
    }

    /** Runs each line as the player types it; returns all that the console printed. */
    public String run(String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(invoke(run, line));
        }
        return out.toString();
    }

    private static Object invoke(Method method, Object... args) throws Exception {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }
}
