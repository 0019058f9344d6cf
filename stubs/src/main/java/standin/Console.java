// Stand-in for Minecraft 1.21.1 (the player at the game, as a console: one action a line, what they see printed): glue.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.PacketFlow;
import standin.launch.Launcher;

public final class Console {
    public interface Command {
        // args[0] is the command's name; each line the player sees goes to out, ending "\n".
        void run(String[] args, StringBuilder out);
    }

    private static final Map<String, Command> COMMANDS = new LinkedHashMap<>();
    private static boolean quit;

    static {
        register("tick", (args, out) -> {
            int n = args.length > 1 ? Integer.parseInt(args[1]) : 1;
            for (int i = 0; i < n; i++) {
                Game.tick();
            }
            out.append("Ticked ").append(n).append(n == 1 ? " time.\n" : " times.\n");
        });
        register("tab", Console::tab);
        register("jei", (args, out) -> {
            if (args.length > 2 && args[1].equals("search")) {
                Jei.search(String.join(" ", Arrays.copyOfRange(args, 2, args.length)), out);
            } else if (args.length == 2 && args[1].equals("areas")) {
                Jei.areas(out);
            } else {
                out.append("Usage: jei search <text> | jei areas\n");
            }
        });
        register("quit", (args, out) -> {
            quit = true;
            out.append("Bye.\n");
        });
    }

    private Console() {
    }

    public static void register(String name, Command command) {
        COMMANDS.put(name, command);
    }

    // Loads the mods, starts the game and the commands; returns the start report.
    public static String boot() throws Exception {
        StringBuilder out = new StringBuilder("Stand-in game (Minecraft 1.21.1, NeoForge 21.1, Easy Villagers, JEI)\n");
        List<String> loaded = Loader.load();
        Game.start();
        WorldCommands.register();
        ScreenCommands.register();
        loaded.forEach(line -> out.append(line).append("\n"));
        String ns = Launcher.modId() + ":";
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            List<String> ids = new ArrayList<>();
            registry.keySet().stream().map(Object::toString).filter(id -> id.startsWith(ns)).forEach(ids::add);
            if (!ids.isEmpty()) {
                out.append("Registered ").append(registry.key().location().getPath()).append(": ").append(String.join(", ", ids)).append("\n");
            }
        }
        Connection.payloads().forEach((id, flow) -> out.append("Payload ").append(id)
                .append(flow == PacketFlow.CLIENTBOUND ? " to the client\n" : " to the server\n"));
        List<String> mixins = Launcher.appliedMixins(Console.class.getClassLoader());
        mixins.forEach(mixin -> out.append("Mixin applied: ").append(mixin).append("\n"));
        return out.append(mixins.size()).append(" mixins applied. Commands: ").append(String.join(", ", COMMANDS.keySet())).append("\n").toString();
    }

    // Runs one line (blank and # lines do nothing), then delivers the packets it sent and syncs the menus; returns what the player sees.
    public static String run(String line) {
        String[] args = line.strip().split("\\s+");
        StringBuilder out = new StringBuilder();
        if (line.isBlank() || args[0].startsWith("#")) {
            return "";
        }
        Command command = COMMANDS.get(args[0]);
        if (command == null) {
            return "Unknown command: " + args[0] + " (commands: " + String.join(", ", COMMANDS.keySet()) + ")\n";
        }
        try {
            command.run(args, out);
            // What the command sent arrives; then the player's menus sync, as at the end of a tick.
            Connection.deliverAll();
            Game.playerTick();
            Connection.deliverAll();
        } catch (RuntimeException e) {
            if (!(e instanceof IllegalArgumentException)) { // a player's typing slip needs no stack trace
                e.printStackTrace();
            }
            out.append("Error: ").append(e).append("\n");
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        System.out.print(boot());
        var in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !quit && (line = in.readLine()) != null; ) {
            System.out.print(line.isBlank() ? "" : "> " + line + "\n");
            System.out.print(run(line));
            System.out.flush();
        }
    }

    private static void tab(String[] args, StringBuilder out) {
        int shown = 0;
        for (var holder : BuiltInRegistries.CREATIVE_MODE_TAB.holders().toList()) {
            String id = holder.key().location().toString();
            if (args.length == 1 || id.equals(args[1])) {
                // The items listed are those each tab built once at load; Minecraft rebuilds
                // creative tab contents whenever the enabled features, the operator-items option
                // or the registries change.
                List<String> names = holder.value().getDisplayItems().stream().map(s -> s.getHoverName().getString()).toList();
                out.append("Tab ").append(id).append(": ").append(String.join(", ", names)).append("\n");
                shown++;
            }
        }
        if (shown == 0) {
            out.append("No creative tab ").append(args[1]).append("\n");
        }
    }
}
