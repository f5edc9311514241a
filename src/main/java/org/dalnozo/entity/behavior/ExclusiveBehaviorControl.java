package org.dalnozo.entity.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;

import org.dalnozo.entity.OtherPlayerEntity;

/**
 * Wraps a behavior so only one exclusive action owns the bot at a time.
 *
 * <p>The wrapped behavior only starts if the bot lets this control claim the
 * exclusive action; the claim is released once the behavior has stopped.</p>
 */
public final class ExclusiveBehaviorControl implements BehaviorControl<OtherPlayerEntity> {
    private final BehaviorControl<? super OtherPlayerEntity> delegate;

    public ExclusiveBehaviorControl(BehaviorControl<? super OtherPlayerEntity> delegate) {
        this.delegate = delegate;
    }

    @Override
    public Behavior.Status getStatus() {
        return this.delegate.getStatus();
    }

    @Override
    public boolean tryStart(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // Checked before the delegate's tryStart, so a blocked behavior never runs its start.
        if (!entity.canClaimExclusiveAction(this)) {
            return false;
        }
        boolean started = this.delegate.tryStart(level, entity, gameTime);
        if (started) {
            // Claim only after a successful start. A refused start holds no claim.
            entity.claimExclusiveAction(this);
        }
        return started;
    }

    @Override
    public void tickOrStop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        this.delegate.tickOrStop(level, entity, gameTime);
        // The delegate may stop itself inside tickOrStop, for example on timeout or when
        // canStillUse fails, so release here as well.
        if (this.delegate.getStatus() == Behavior.Status.STOPPED) {
            entity.releaseExclusiveAction(this);
        }
    }

    @Override
    public void doStop(ServerLevel level, OtherPlayerEntity entity, long gameTime) {
        // finally makes sure the claim is released even if the delegate's stop throws.
        try {
            this.delegate.doStop(level, entity, gameTime);
        } finally {
            entity.releaseExclusiveAction(this);
        }
    }

    @Override
    public String debugString() {
        return this.delegate.debugString();
    }
}
