// Stand-in for the host's mod loading, written for this project; not the real host code.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Stand-in helper: loads the one mod the way Forge would. */
public final class ModLoader {
    private ModLoader() {
    }

    /**
     * Constructs the @Mod class, then registers every class in its package (and below) that
     * carries @Mod.EventBusSubscriber for this mod and the CLIENT dist, on the FORGE bus
     * (MinecraftForge.EVENT_BUS) or the MOD bus as its bus value says.
     */
    public static void load(String modClassName) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = ModLoader.class.getClassLoader();
        }
        Class<?> modClass;
        try {
            modClass = Class.forName(modClassName, true, loader);
        } catch (ClassNotFoundException exception) {
            throw new IllegalArgumentException("No mod class " + modClassName, exception);
        }
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) {
            throw new IllegalArgumentException(modClassName + " has no @Mod annotation");
        }
        try {
            modClass.getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("Could not construct " + modClassName, cause);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct " + modClassName, exception);
        }
        // Only classes in the @Mod class's package and its subpackages are scanned, unlike Forge,
        // which finds subscribers anywhere in the mod's file through its annotation scan data.
        for (String className : classesUnder(modClass.getPackageName(), loader)) {
            Mod.EventBusSubscriber subscriber;
            Class<?> type;
            try {
                type = Class.forName(className, false, loader);
                subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            } catch (ClassNotFoundException | LinkageError | RuntimeException exception) {
                continue;
            }
            if (subscriber == null
                    || !subscriber.modid().isEmpty() && !subscriber.modid().equals(mod.value())
                    || subscriber.value().length > 0 && !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                continue;
            }
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus() : MinecraftForge.EVENT_BUS;
            bus.register(type);
        }
    }

    /** The mod bus (the same one FMLJavaModLoadingContext.get().getModEventBus() gives). */
    public static IEventBus modBus() {
        return FMLJavaModLoadingContext.get().getModEventBus();
    }

    /** Names of the classes in the package and its subpackages, from every classpath root that has it. */
    private static Set<String> classesUnder(String packageName, ClassLoader loader) {
        String prefix = packageName.replace('.', '/') + "/";
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader.getResources(prefix);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    Path base = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(base)) {
                        files.filter(file -> file.toString().endsWith(".class"))
                                .forEach(file -> names.add(className(prefix + base.relativize(file).toString().replace('\\', '/'))));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith(prefix) && name.endsWith(".class")) {
                                names.add(className(name));
                            }
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return names;
    }

    private static String className(String entry) {
        return entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
    }
}
