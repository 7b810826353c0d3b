/*
 * Hooks the end of TalkCache.updateLevel so every talk-level update also reaches the shared
 * VoiceActivityManager, keyed by player UUID and category.
 */
package de.maxhenkel.voicechat.addon.mixin;

import de.maxhenkel.voicechat.addon.VoiceActivityManager;
import de.maxhenkel.voicechat.voice.client.TalkCache;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 1100 is above Mixin's default of 1000, which affects ordering against other mixins on
 * TalkCache.
 */
@Mixin(value = TalkCache.class, priority = 1100)
public abstract class TalkCacheMixin {

    /**
     * RETURN runs this after updateLevel's body; the unused parameters must still match the
     * target's signature.
     */
    @Inject(method = "updateLevel", at = @At("RETURN"))
    private void onUpdateLevel(UUID playerUUID, String category, boolean whispering, short[] rawAudio, CallbackInfo ci) {
        // Forward each talk level update to the activity manager
        VoiceActivityManager.getInstance().onAudioUpdate(playerUUID, category);
    }
}
