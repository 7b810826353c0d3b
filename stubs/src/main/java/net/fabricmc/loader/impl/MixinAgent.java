// Stand-in for Fabric Loader's mixin set-up: a java agent that applies the mods' mixin configs with the
// real Mixin library, through StandInMixinService.
package net.fabricmc.loader.impl;

import net.fabricmc.loader.api.FabricLoader;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException {
        MixinBootstrap.init();
        FabricLoader.getInstance().getMixinConfigs().forEach(Mixins::addConfiguration);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        IMixinTransformer transformer = StandInMixinService.transformerFactory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                String className = name.replace('/', '.');
                // Only bootstrap classes pass untouched; all others, from any class loader, go
                // through Mixin, whereas Fabric Loader transforms just the classes its own class
                // loader defines.
                return loader == null ? null : transformer.transformClassBytes(className, className, bytes);
            }
        });
    }
}
