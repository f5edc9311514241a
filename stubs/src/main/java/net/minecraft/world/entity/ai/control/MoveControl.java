// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Turns the mob toward the wanted position and sets its speed (MOVEMENT_SPEED x modifier); jumps
 * when the target is over a step higher or the mob is blocked. Motion itself is the entity's travel.
 */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        if (operation != Operation.JUMPING) operation = Operation.MOVE_TO;
    }

    private float speed() {
        return (float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
    }

    public void tick() {
        if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
            if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
                mob.setZza(0.0F);
                return;
            }
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
            mob.yBodyRot = mob.getYRot();
            mob.setSpeed(speed());
            // A fixed 0.6 step height is used here; the game compares dy with the mob's own
            // maxUpStep() instead.
            boolean climb = dy > 0.6 && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth());
            // This stub jumps on any horizontal collision while on the ground. The game instead
            // checks the collision shape of the block at the mob's feet, and skips doors and
            // fences.
            if (climb || mob.horizontalCollision && mob.onGround() && dy > -0.5) {
                mob.getJumpControl().jump();
                operation = Operation.JUMPING;
            }
        } else if (operation == Operation.JUMPING) {
            mob.setSpeed(speed());
            if (mob.onGround()) operation = Operation.WAIT;
        } else {
            mob.setZza(0.0F);
        }
    }

    protected float rotlerp(float current, float target, float maxChange) {
        float result = current + Math.max(-maxChange, Math.min(maxChange, wrapDegrees(target - current)));
        return result < 0.0F ? result + 360.0F : result > 360.0F ? result - 360.0F : result;
    }

    static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        return d >= 180.0F ? d - 360.0F : d < -180.0F ? d + 360.0F : d;
    }

    /**
     * This stub has no STRAFE operation, and MoveControl here has no strafe method.
     */
    public enum Operation {
        WAIT,
        MOVE_TO,
        JUMPING
    }
}
