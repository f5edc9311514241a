// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three coordinates, each absolute or {@code ~}-relative to the source's position. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    /** Parsed coordinates: offsets and which of them are relative. */
    public record Coordinates(double[] value, boolean[] relative) {
        public Vec3 getPosition(CommandSourceStack source) {
            Vec3 at = source.getPosition();
            return new Vec3(value[0] + (relative[0] ? at.x : 0), value[1] + (relative[1] ? at.y : 0), value[2] + (relative[2] ? at.z : 0));
        }
    }

    public static Vec3Argument vec3() { return new Vec3Argument(); }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).getPosition(context.getSource());
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] value = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            boolean bare = !reader.canRead() || reader.peek() == ' ';
            value[i] = relative[i] && bare ? 0 : reader.readDouble();
            if (!relative[i] && i != 1 && value[i] == Math.floor(value[i])) value[i] += 0.5; // whole x/z mean the block centre
        }
        return new Coordinates(value, relative);
    }
}
