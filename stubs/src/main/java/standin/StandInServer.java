// Stand-in for a Minecraft server, written to load and drive ZenreVia; not a real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads plugin jars the way a server does (plugin.yml, the main class, a data folder
 * plugins/NAME/, onEnable; onDisable at stop) and drives them with one action a line, printing
 * what comes back. Worlds "world" and "world_nether"; a built-in PlaceholderAPI unless started
 * with --no-placeholderapi. Tests call load and run in-process.
 */
public class StandInServer {
    private final File root;
    private final StringBuilder out = new StringBuilder();
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = message -> print("[console] " + ChatColor.stripColor(message));
    private boolean stopped;

    public StandInServer(File root, boolean placeholderApi) {
        this.root = root;
        this.server = new Server(this::print, "world", "world_nether");
        Bukkit.setServer(server);
        if (placeholderApi) server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
    }

    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), !Arrays.asList(args).contains("--no-placeholderapi"));
        for (String arg : args) {
            if (arg.startsWith("--")) continue;
            URL jar = new File(arg).toURI().toURL();
            stdout.print(server.load(new URLClassLoader(new URL[] {jar}, StandInServer.class.getClassLoader())));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            if (!line.isBlank()) stdout.print("> " + line + "\n" + server.run(line));
        }
        if (!server.stopped) stdout.print(server.run("stop"));
    }

    /** Loads and enables the plugin whose plugin.yml the loader holds; returns what was printed. */
    public String load(ClassLoader loader) throws Exception {
        YamlConfiguration yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yml);
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        for (String name : commands == null ? List.<String>of() : commands.getKeys(false)) {
            server.addCommand(new PluginCommand(name, yml.getString("commands." + name + ".usage", "/" + name)));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(root, "plugins/" + description.getName()), loader);
        server.getPluginManager().addPlugin(plugin);
        plugins.add(plugin);
        plugin.onEnable();
        return take();
    }

    /** A player's offline-mode UUID: the same name always gives the same one. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one action and returns what it printed. */
    public String run(String line) {
        try {
            act(line, line.trim().split(" +"));
        } catch (RuntimeException e) {
            print("error: " + e);
        }
        return take();
    }

    private void act(String line, String[] w) {
        switch (w[0]) {
            case "join":
                // Unlike a real server, joining calls no join event, so listeners first meet the
                // player through a later action.
                server.addPlayer(new Player(offlineUuid(w[1]), w[1], w.length > 2 && w[2].equals("op"),
                        new Location(server.getWorld("world"), 0.5, 64, 0.5)));
                print(w[1] + " joined");
                break;
            case "quit":
                call(new PlayerQuitEvent(player(w[1])));
                server.removePlayer(player(w[1]));
                print(w[1] + " left");
                break;
            case "console":
                command(console, rest(line, 1));
                break;
            case "tab":
                tab(player(w[1]), rest(line, 2));
                break;
            case "move":
                Player mover = player(w[1]);
                World world = w.length > 5 ? world(w[5]) : mover.getLocation().getWorld();
                Location to = new Location(world, num(w[2]), num(w[3]), num(w[4]));
                if (!call(new PlayerMoveEvent(mover, mover.getLocation(), to)).isCancelled()) mover.teleport(to);
                break;
            case "set":
                block(world(w.length > 5 ? w[5] : "world"), w, 1).setType(Material.valueOf(w[4].toUpperCase()));
                break;
            case "click":
                Player clicker = player(w[1]);
                Block clicked = w[3].equals("air") ? null : block(clicker.getLocation().getWorld(), w, 3);
                boolean left = w[2].equals("left");
                Action action = clicked == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR)
                        : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
                call(new PlayerInteractEvent(clicker, action, clicked, EquipmentSlot.HAND));
                break;
            case "break":
                Block broken = block(player(w[1]).getLocation().getWorld(), w, 2);
                if (!call(new BlockBreakEvent(broken, player(w[1]))).isCancelled()) broken.setType(Material.AIR);
                break;
            case "place":
                Block placed = block(player(w[1]).getLocation().getWorld(), w, 2);
                // A real server has already set the new block when its place event fires, and
                // reverts it on cancel; here the type changes only after an uncancelled event, so
                // listeners still see the old block.
                if (!call(new BlockPlaceEvent(placed, player(w[1]))).isCancelled()) {
                    placed.setType(Material.valueOf(w[5].toUpperCase()));
                }
                break;
            case "bucket":
                Block bucketed = block(player(w[1]).getLocation().getWorld(), w, 2);
                call(new PlayerBucketEmptyEvent(player(w[1]), bucketed, BlockFace.valueOf(w[5].toUpperCase())));
                break;
            case "flow":
                call(new BlockFromToEvent(block(world("world"), w, 1), block(world("world"), w, 4)));
                break;
            case "piston":
                List<Block> moved = new ArrayList<>();
                for (int i = 5; i + 2 < w.length; i += 3) moved.add(block(world("world"), w, i));
                Block piston = block(world("world"), w, 2);
                Block first = moved.isEmpty() ? piston : moved.get(0);
                call(w[1].equals("extend") ? new BlockPistonExtendEvent(moved, face(piston, first))
                        : new BlockPistonRetractEvent(moved, face(first, piston)));
                break;
            case "explode":
                explode(block(world("world"), w, 1), Integer.parseInt(w[4]));
                break;
            case "enderman":
                call(new EntityChangeBlockEvent(EntityType.ENDERMAN, block(world("world"), w, 1)));
                break;
            case "burn":
                call(new BlockBurnEvent(block(world("world"), w, 1)));
                break;
            case "ignite":
                call(new BlockIgniteEvent(block(player(w[1]).getLocation().getWorld(), w, 2), player(w[1])));
                break;
            case "tick":
                // Scheduled tasks advance only here, one scheduler tick per count, whereas a real
                // server ticks on its own about twenty times a second.
                for (int i = 0; i < Integer.parseInt(w[1]); i++) server.getScheduler().tick();
                for (Player player : server.getOnlinePlayers()) {
                    print("particles " + player.getName() + ": " + player.takeParticles());
                }
                break;
            case "papi":
                if (server.getPluginManager().getPlugin("PlaceholderAPI") == null) {
                    print("PlaceholderAPI is not loaded");
                } else {
                    OfflinePlayer player = server.getOfflinePlayer(offlineUuid(w[1]));
                    print("papi: " + PlaceholderAPI.setPlaceholders(player, rest(line, 2)));
                }
                break;
            case "stop":
                for (int i = plugins.size() - 1; i >= 0; i--) plugins.get(i).onDisable();
                stopped = true;
                print("stopped");
                break;
            default:
                if (w.length > 1 && w[1].startsWith("/")) {
                    command(player(w[0]), rest(line, 1));
                } else {
                    print("unknown action: " + line);
                }
        }
    }

    /** Breaks every non-air block within radius, but those the listeners take off the list. */
    private void explode(Block center, int radius) {
        Location c = center.getLocation();
        List<Block> blocks = new ArrayList<>();
        // Unlike a real explosion, which picks blocks by casting rays, this takes every non-air
        // block in the whole cube of side 2 * radius + 1, so radius 1 checks 27 blocks and radius
        // 0 only the centre.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = c.getWorld().getBlockAt(c.getBlockX() + x, c.getBlockY() + y, c.getBlockZ() + z);
                    if (block.getType() != Material.AIR) blocks.add(block);
                }
            }
        }
        EntityExplodeEvent event = call(new EntityExplodeEvent(blocks));
        if (event.isCancelled()) return;
        print("breaks: " + (blocks.isEmpty() ? "none" : blocks.stream().map(Block::toString).collect(Collectors.joining(", "))));
        blocks.forEach(block -> block.setType(Material.AIR));
    }

    private void command(CommandSender sender, String text) {
        String[] parts = text.trim().split(" +");
        String label = parts[0].substring(1);
        PluginCommand command = server.getPluginCommand(label);
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length))) {
            sender.sendMessage(command.getUsage().replace("<command>", label));
        }
    }

    /** Suggestions for the last word; online players' names where the completer answers null. */
    private void tab(Player player, String text) {
        String[] parts = text.split(" ", -1);
        String label = parts[0].substring(1);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = server.getPluginCommand(label);
        List<String> options = null;
        if (command != null && command.getExecutor() instanceof TabCompleter) {
            options = ((TabCompleter) command.getExecutor()).onTabComplete(player, command, label, args);
        }
        if (options == null) {
            String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
            options = server.getOnlinePlayers().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(last)).collect(Collectors.toList());
        }
        print("suggestions: " + String.join(", ", options));
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        print("cancelled: " + event.isCancelled());
        return event;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private World world(String name) {
        World world = server.getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private static Block block(World world, String[] w, int at) {
        return world.getBlockAt(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    /** The face one step from a toward b, or null where they are the same block. */
    private static BlockFace face(Block a, Block b) {
        Location from = a.getLocation();
        Location to = b.getLocation();
        for (BlockFace face : BlockFace.values()) {
            if (face.getModX() == Integer.signum(to.getBlockX() - from.getBlockX())
                    && face.getModY() == Integer.signum(to.getBlockY() - from.getBlockY())
                    && face.getModZ() == Integer.signum(to.getBlockZ() - from.getBlockZ())) {
                return face;
            }
        }
        return null;
    }

    private static double num(String text) { return Double.parseDouble(text); }

    /** The line after its first n words, spaces kept. */
    private static String rest(String line, int n) {
        return line.replaceFirst("^\\s*(\\S+\\s+){" + n + "}", "");
    }

    private void print(String line) { out.append(line).append('\n'); }

    private String take() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }
}
