/*
 * Splits Android library archives into one merged classes tree and one res folder per library,
 * then runs aapt over the app's and the libraries' resources. The unpack mode must run first: it
 * writes resdirs.txt and packages.txt, and the aapt mode reads both back. Each AAR is streamed
 * once. Its nested jars are buffered in memory and their entries written into the shared classes
 * directory, so a same-named file from a later AAR overwrites an earlier one. Resource XML passes
 * through text rewriting; other resource files are copied unchanged.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run with the JDK's single-file launcher.
 *
 * <pre>
 * java AarTool.java unpack AAR_DIR CLASSES_OUT RES_OUT
 *     merges each AAR's classes.jar and libs/*.jar into CLASSES_OUT; writes each AAR's res (made
 *     readable for Debian's aapt v1) to RES_OUT/NAME/res and lists the res dirs and their packages
 *     in RES_OUT/resdirs.txt and RES_OUT/packages.txt.
 * java AarTool.java aapt MANIFEST FRAMEWORK_APK APP_RES ASSETS RES_OUT GEN_DIR APK_OUT
 *     runs aapt on the app's res, then every AAR's res, writing R.java for the app and for each
 *     AAR package, and the packaged resources for Robolectric.
 * </pre>
 */
public class AarTool {

    /**
     * Dispatches on the first argument and the exact argument count. Unpack returns normally, so
     * the exit status is 0; the aapt mode exits with aapt's own exit code. Any other shape, such
     * as unpack with only two paths, prints the usage line and exits with 2.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 4 && args[0].equals("unpack")) {
            unpack(Paths.get(args[1]), Paths.get(args[2]), Paths.get(args[3]));
        } else if (args.length == 8 && args[0].equals("aapt")) {
            System.exit(aapt(args));
        } else {
            System.err.println("usage: see the comment at the top of AarTool.java");
            System.exit(2);
        }
    }

    private static void unpack(Path aarDir, Path classesOut, Path resOut) throws IOException {
        List<Path> aars;
        try (Stream<Path> walk = Files.walk(aarDir)) {
            // Files.walk descends into subfolders, so nested AARs are found too. Sorting the paths
            // fixes the processing order, and with it which jar's copy of a shared class path is
            // kept.
            aars = walk.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classesOut);
        Files.createDirectories(resOut);
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            // Only a trailing .aar is removed, so foo.aar becomes foo. Two AARs with the same file
            // name in different folders write into the same res directory.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path resRoot = resOut.resolve(name).resolve("res");
            // pkg stays null when there is no manifest or its package attribute is absent; such an
            // AAR's res is still written to disk but left out of both lists.
            String pkg = null;
            boolean hasRes = false;
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                // The helpers read straight from zip; each read ends at the end of the current
                // entry, because ZipInputStream reports end of stream there.
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // Only the top-level classes.jar and jars under libs/ are merged. Any other
                    // jar falls through and is ignored unless it lies under res/.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractJar(zip, classesOut);
                    } else if (n.equals("AndroidManifest.xml")) {
                        // The first package="..." anywhere in the manifest text wins.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text(zip));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.startsWith("res/")) {
                        // substring(4) drops the "res/" prefix, so res/values/values.xml lands at
                        // RES_OUT/NAME/res/values/values.xml.
                        Path target = resRoot.resolve(n.substring(4));
                        Files.createDirectories(target.getParent());
                        // Only .xml entries are decoded, rewritten and re-encoded as UTF-8 text;
                        // images and other files are copied byte for byte.
                        if (n.endsWith(".xml")) {
                            Files.writeString(target, rewrite(n, text(zip)));
                        } else {
                            Files.write(target, zip.readAllBytes());
                        }
                        hasRes = true;
                    }
                }
            }
            // An AAR adds a line to both lists or to neither, so line i of resdirs.txt always
            // pairs with line i of packages.txt.
            if (hasRes && pkg != null) {
                resDirs.add(resRoot.toString());
                packages.add(pkg);
            }
        }
        // Both files are written even when empty, because the aapt mode reads them
        // unconditionally.
        Files.write(resOut.resolve("resdirs.txt"), resDirs);
        Files.write(resOut.resolve("packages.txt"), packages);
    }

    /** The three changes aapt v1 needs in the libraries' res. */
    private static String rewrite(String entry, String xml) {
        // Values files get three regex edits. A self-closing <id name="x"/>, with name as its only
        // attribute, becomes <item type="id" name="x"/>. An attr that names an android: attribute
        // loses its format attribute, whether format stands before or after name.
        if (entry.startsWith("res/values")) {
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            return xml;
        }
        // Every other XML file has each "@id/ reference turned into "@+id/, so the reference also
        // declares the id.
        return xml.replace("\"@id/", "\"@+id/");
    }

    private static void extractJar(InputStream in, Path out) throws IOException {
        // The outer stream is positioned inside one entry, so the nested jar is read fully into a
        // byte array and opened as a second zip.
        ZipInputStream jar = new ZipInputStream(new java.io.ByteArrayInputStream(in.readAllBytes()));
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Kotlin finds top-level functions through META-INF/*.kotlin_module.
            boolean kept = n.startsWith("META-INF/services/") || n.endsWith(".kotlin_module");
            // && binds tighter than ||. Directories are skipped, and so is every META-INF/ entry
            // except service registrations and .kotlin_module files.
            if (e.isDirectory() || n.startsWith("META-INF/") && !kept) continue;
            if (n.equals("module-info.class")) continue;
            Path target = out.resolve(n);
            Files.createDirectories(target.getParent());
            Files.write(target, jar.readAllBytes());
        }
    }

    /**
     * Reads the rest of the current entry and decodes it as UTF-8, whatever encoding the XML
     * declares.
     */
    private static String text(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    /**
     * Indexes follow the usage line: a[1] manifest, a[2] framework APK, a[3] app res, a[4] assets,
     * a[5] the RES_OUT written by unpack, a[6] R.java output, a[7] packaged output. The output
     * path is made absolute first, since a bare file name has a null parent.
     */
    private static int aapt(String[] a) throws Exception {
        Path resOut = Paths.get(a[5]);
        List<String> resDirs = Files.readAllLines(resOut.resolve("resdirs.txt"));
        List<String> packages = Files.readAllLines(resOut.resolve("packages.txt"));
        Path gen = Paths.get(a[6]);
        Files.createDirectories(gen);
        Files.createDirectories(Paths.get(a[7]).toAbsolutePath().getParent());
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", a[1], "-I", a[2], "-J", gen.toString(), "-F", a[7]));
        // Assets are optional: -A is passed only when that path is an existing directory.
        if (new File(a[4]).isDirectory()) cmd.addAll(List.of("-A", a[4]));
        // Every library package is joined with ':', for example a.b:c.d, so aapt also writes an
        // R.java for each of them.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        cmd.addAll(List.of("-S", a[3]));
        // The app's res goes first, then the library dirs in the sorted order unpack wrote them.
        for (String dir : resDirs) cmd.addAll(List.of("-S", dir));
        // inheritIO sends aapt's output to this console; waitFor blocks until aapt ends, and its
        // exit code becomes the return value.
        return new ProcessBuilder(cmd).inheritIO().start().waitFor();
    }
}
