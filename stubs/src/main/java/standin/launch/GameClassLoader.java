// Stand-in for FML (the game launcher's transforming class loader): glue that loads the game and the mod with their mixins applied.
package standin.launch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

// Child-first for every class found in a class directory (the game stand-ins, the mod, tests), except this
// package; each such class passes through the Mixin transformer. Libraries and resources come from the parent.
final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;
    // Mixins whose members were merged into a class this loader defined.
    final Set<String> applied = new TreeSet<>();

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-game", parent);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) {
                byte[] bytes = ownBytes(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                if (!Arrays.equals(bytes, result)) {
                    recordMixins(result);
                }
                type = defineClass(name, result, 0, result.length);
            }
            if (resolve) {
                resolveClass(type);
            }
            return type;
        }
    }

    // Mixin marks each member it merges with @MixinMerged(mixin = "<mixin class>").
    private void recordMixins(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        Stream<List<AnnotationNode>> lists = Stream.concat(
                node.methods.stream().flatMap(m -> Stream.of(m.visibleAnnotations, m.invisibleAnnotations)),
                node.fields.stream().flatMap(f -> Stream.of(f.visibleAnnotations, f.invisibleAnnotations)));
        lists.filter(list -> list != null).flatMap(List::stream)
                .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;"))
                .forEach(a -> {
                    synchronized (applied) {
                        applied.add((String) a.values.get(a.values.indexOf("mixin") + 1));
                    }
                });
    }

    private byte[] ownBytes(String name) {
        if (name.startsWith("standin.launch.")) {
            return null;
        }
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null || !url.getProtocol().equals("file")) {
            return null;
        }
        try {
            return StandinMixinService.classBytes(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
