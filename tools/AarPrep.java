/*
 * Build step (run by maven-antrun-plugin with the JDK's source launcher): prepares the AARs that Maven
 * downloaded but cannot use, then builds the resources with Debian's aapt.
 *
 *  1. jetifies each AAR whose classes still use android.support.* (never androidx or material ones);
 *  2. unzips each AAR, drops `format` on re-declared `android:` attrs (aapt v1 rejects them) and
 *     unzips its classes.jar and libs/*.jar into the class output folder;
 *  3. runs `aapt package` over src/main/res and every AAR's res/, generating R for the app, for
 *     com.solrodor.common and for each AAR package whose classes refer to their own R.
 *
 * Arguments: basedir aapt framework-res.apk
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AarPrep {

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    private static final Pattern ANDROID_ATTR_FORMAT =
            Pattern.compile("<attr format=\"[^\"]*\" (name=\"android:)|(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"");

    /**
     * Expects exactly the three arguments named in the header, in that order. Each AAR in
     * target/aars is unzipped and its jars go into target/classes, while AARs in target/test-aars
     * only add classes to target/test-classes: their res/ is not passed to aapt and they get no R.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        String aapt = args[1];
        String frameworkRes = args[2];
        Path target = base.resolve("target");

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // com.solrodor.common always heads the --extra-packages list; AAR packages follow in
        // sorted AAR order.
        packages.add("com.solrodor.common");
        for (File aar : aars(target.resolve("aars"))) {
            Path dir = prepare(aar, target.resolve("classes"));
            if (Files.isDirectory(dir.resolve("res"))) {
                resDirs.add(dir.resolve("res").toString());
            }
            String pkg = manifestPackage(dir);
            // A package is added only when its classes.jar names one of its own R$ classes, so an
            // AAR with resources but no R references contributes res/ but gets no generated R.
            if (pkg != null && usesOwnR(dir, pkg)) {
                packages.add(pkg);
            }
        }
        for (File aar : aars(target.resolve("test-aars"))) {
            prepare(aar, target.resolve("test-classes"));
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        Files.createDirectories(target.resolve("android"));
        // -f overwrites outputs, -m creates package folders under the -J dir, --auto-add-overlay
        // lets later -S folders add resources the earlier ones lack, and --no-crunch skips PNG
        // processing. aapt gives the leftmost -S folder precedence, so src/main/res overrides any
        // AAR resource of the same name.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes,
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        // Packages are joined with ':', e.g. com.solrodor.common:a.b, and the packaged resources
        // are written to target/android/resources.ap_.
        Collections.addAll(cmd, "-J", rDir.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("android/resources.ap_").toString());
        // inheritIO sends aapt's output to the build console; a non-zero exit aborts the build
        // step with an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * A missing folder makes listFiles return null, which gives an empty list. Sorting by path
     * fixes the AAR order and with it the order of the -S folders.
     */
    private static List<File> aars(Path dir) {
        File[] files = dir.toFile().listFiles((d, name) -> name.endsWith(".aar"));
        List<File> list = new ArrayList<>();
        if (files != null) {
            Collections.addAll(list, files);
            Collections.sort(list);
        }
        return list;
    }

    /** Unzips one AAR (jetified first when needed) next to it and its jars into classesDir. */
    private static Path prepare(File aar, Path classesDir) throws IOException {
        // Strips the four characters of ".aar"; aars() only returns names with that ending, e.g.
        // x.aar gives x, unzipped into the sibling folder x.
        String name = aar.getName().substring(0, aar.getName().length() - 4);
        Path dir = aar.toPath().resolveSibling(name);
        File source = aar;
        // The jetified copy is written beside the AAR as name.jetified and is what gets unzipped
        // instead of the original.
        if (!name.startsWith("com.google.android.material.") && !name.startsWith("androidx.") && usesSupportLibrary(aar)) {
            source = aar.toPath().resolveSibling(name + ".jetified").toFile();
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, false, null);
            processor.transform2(Collections.singleton(new FileMapping(aar, source)), true, false);
        }
        // The folder is not cleared first, so files left from an earlier run stay unless the AAR
        // overwrites them.
        unzip(Files.readAllBytes(source.toPath()), dir);
        File[] valueDirs = dir.resolve("res").toFile().listFiles((d, n) -> n.startsWith("values"));
        if (valueDirs != null) {
            for (File values : valueDirs) {
                for (File xml : values.listFiles((d, n) -> n.endsWith(".xml"))) {
                    String text = Files.readString(xml.toPath());
                    Matcher m = ANDROID_ATTR_FORMAT.matcher(text);
                    // The file is rewritten only when at least one match exists; others are left
                    // untouched.
                    if (m.find()) {
                        // When format comes first, group 1 is name="android: and format is
                        // dropped: <attr format="color" name="android:x"/> becomes <attr
                        // name="android:x"/>. When format comes after, group 2 keeps <attr
                        // name="android:x" and only the format is removed.
                        Files.writeString(xml.toPath(), m.replaceAll(r -> r.group(1) != null ? "<attr " + r.group(1) : r.group(2)));
                    }
                }
            }
        }
        List<Path> jars = new ArrayList<>();
        jars.add(dir.resolve("classes.jar"));
        File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        if (libs != null) {
            for (File lib : libs) {
                jars.add(lib.toPath());
            }
        }
        for (Path jar : jars) {
            if (Files.exists(jar)) {
                unzip(Files.readAllBytes(jar), classesDir);
            }
        }
        return dir;
    }

    /**
     * Scans the raw AAR. jarContains descends into the nested classes.jar, so the search reaches
     * the AAR's class files.
     */
    private static boolean usesSupportLibrary(File aar) throws IOException {
        return jarContains(Files.readAllBytes(aar.toPath()), "android/support/");
    }

    private static boolean usesOwnR(Path dir, String pkg) throws IOException {
        Path jar = dir.resolve("classes.jar");
        // Searches only classes.jar, not libs/. For package a.b it looks for the text a/b/R$,
        // which matches references to nested R classes such as a/b/R$string.
        return Files.exists(jar) && jarContains(Files.readAllBytes(jar), pkg.replace('.', '/') + "/R$");
    }

    /** Whether any class file in the zip (or in a classes.jar nested in it) holds the text. */
    private static boolean jarContains(byte[] zip, String text) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (e.getName().endsWith(".class")) {
                    // ISO-8859-1 maps each byte to exactly one char, so binary class data can be
                    // searched for ASCII text without decoding errors.
                    if (new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains(text)) {
                        return true;
                    }
                } else if (e.getName().endsWith(".jar") && jarContains(in.readAllBytes(), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns null when there is no manifest or no package attribute; only the first package="..."
     * found is used.
     */
    private static String manifestPackage(Path dir) throws IOException {
        Path manifest = dir.resolve("AndroidManifest.xml");
        if (!Files.exists(manifest)) {
            return null;
        }
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    private static void unzip(byte[] zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder (for example ../x) is
                // skipped. Directory entries are also skipped because parents are created per
                // file, and META-INF/ entries are skipped so archive metadata never reaches the
                // class output.
                if (!out.startsWith(to) || e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.write(out, in.readAllBytes());
            }
        }
    }
}
