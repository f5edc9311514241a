// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/** Holds the command tree; parses a line node by node (literals before arguments) and runs the last node's command. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> last = parseChildren(root, reader, source, arguments);
        return last.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Returns the node whose command runs; {@code reader} sits just after {@code node}'s token. */
    private CommandNode<S> parseChildren(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            if (node.getCommand() != null && node != root) return node;
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command");
        }
        if (node != root) {
            if (reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> ordered = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) ordered.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) ordered.add(child);
        CommandSyntaxException error = null;
        // Brigadier tries only the literal that matches when one does, and otherwise parses every
        // argument child and picks the best result; this stub takes the first child whose whole
        // subtree parses, so after a matching literal's subtree fails, an argument child is still
        // tried.
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> args = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, args);
                CommandNode<S> result = parseChildren(child, reader, source, args);
                arguments.clear();
                arguments.putAll(args);
                return result;
            } catch (CommandSyntaxException e) {
                boolean literalMiss = child instanceof LiteralCommandNode && e.getCursor() == start;
                if (!literalMiss && (error == null || e.getCursor() > error.getCursor())) error = e;
            }
        }
        reader.setCursor(start);
        if (error != null) throw error;
        throw CommandSyntaxException.at(reader, node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }
}
