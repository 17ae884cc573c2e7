/*
 * Runs only when an input is newer than the stamp file or an output is missing, then unpacks the
 * AARs, links all resources in one aapt call and derives each library's R from the R.txt that call
 * writes. Library R files take their ids from the app's linked R.txt, matched by kind and name, so
 * app and library code see the same numbers. The stamp is written last, so a failure anywhere
 * makes the next build run again.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by the pom in generate-sources (JDK source launcher).
 * Maven leaves AARs off the class path, so this unpacks each AAR's classes onto it, links every AAR's res/
 * together with src/main/res through Debian's aapt, and writes R for the app and for each library package.
 * Arguments: project dir, main AAR class path, test-only AAR class path.
 */
public class AarLink {
    /**
     * Framework resources given to aapt with -I, so references to android: resources resolve.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        List<Path> mainAars = split(args.length > 1 ? args[1] : "");
        List<Path> testAars = split(args.length > 2 ? args[2] : "");
        Path target = base.resolve("target");
        Path stamp = target.resolve("aar/.stamp");
        Path res = base.resolve("src/main/res"), assets = base.resolve("src/main/assets"),
                manifest = base.resolve("src/main/AndroidManifest.xml");
        // Latest change time across app resources, assets, manifest and main AARs; a stamp at 1000
        // ms against a layout saved at 1500 ms forces a rerun.
        long newest = Math.max(newest(res), Math.max(newest(assets), newest(manifest)));
        for (Path aar : mainAars) newest = Math.max(newest, Files.getLastModifiedTime(aar).toMillis());
        // The outputs are checked too, so deleted classes or a deleted test config are rebuilt
        // even when the stamp is fresh.
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).toMillis() >= newest
                && Files.exists(target.resolve("classes")) && Files.exists(target.resolve("test-classes/com/android/tools/test_config.properties"))) {
            System.out.println("[AarLink] up to date");
            return;
        }
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        List<Path> resDirs = new ArrayList<>();
        // Library package to its R.txt in AAR order; a later AAR with the same package replaces
        // the path but keeps the first slot.
        Map<String, Path> packages = new LinkedHashMap<>();
        for (Path aar : mainAars) unpack(aar, target, classes, resDirs, packages);
        // Test AARs pass null lists, so only their classes are unpacked, into test-classes, and
        // their resources are not linked.
        for (Path aar : testAars) unpack(aar, target, testClasses, null, null);

        // aapt writes the app's R and R.txt; each library gets an R of its own symbols with the linked ids.
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // -m writes R under package folders and --auto-add-overlay lets later -S folders add
        // resources the app lacks; the app's res comes first, and aapt gives the leftmost match
        // precedence.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-S", res.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString(), "--output-text-symbols", target.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        Map<String, String> ids = new HashMap<>();
        // Each line is type, kind, name, value, e.g. int string app_name 0x7f0b0001 keyed as
        // string app_name; the limit of 4 keeps an int[] value such as { 0x7f01, 0x7f02 } whole.
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) ids.put(f[1] + " " + f[2], line);
        }
        for (Map.Entry<String, Path> e : packages.entrySet()) writeLibraryR(e.getKey(), e.getValue(), ids, gen);

        String pkg = attr(Files.readString(manifest), "package");
        // Robolectric finds this file on the test class path and takes the manifest, resource
        // package and custom R package from it.
        Path cfg = Files.createDirectories(testClasses.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(cfg, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n" + "android_custom_package=" + pkg + "\n");
        Files.createDirectories(stamp.getParent());
        Files.writeString(stamp, "");
    }

    static List<Path> split(String cp) {
        return Arrays.stream(cp.split(File.pathSeparator)).filter(s -> !s.isBlank()).map(Paths::get).collect(Collectors.toList());
    }

    /**
     * A missing path counts as 0 and never forces a rerun; for a folder the newest entry below it
     * wins.
     */
    static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    static void unpack(Path aar, Path target, Path classes, List<Path> resDirs, Map<String, Path> packages) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        unzip(Files.newInputStream(aar), dir, n -> true);
        Path jar = dir.resolve("classes.jar");
        // From classes.jar, class files and anything outside META-INF are copied, so a/Foo.class
        // and a/x.properties go in while META-INF/MANIFEST.MF does not; jars under libs give class
        // files only.
        if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, n -> n.endsWith(".class") || !n.startsWith("META-INF"));
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            for (Path l : s.filter(f -> f.toString().endsWith(".jar")).collect(Collectors.toList()))
                unzip(Files.newInputStream(l), classes, n -> n.endsWith(".class"));
        }
        if (resDirs == null) return;
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) { fixRes(res); resDirs.add(res); }
        Path m = dir.resolve("AndroidManifest.xml");
        // A library gets its own R only if it ships both a manifest and an R.txt.
        if (Files.exists(m) && Files.exists(dir.resolve("R.txt")))
            packages.put(attr(Files.readString(m), "package"), dir.resolve("R.txt"));
    }

    static void unzip(InputStream in, Path to, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                // Existing files are replaced, so reruns and later archives with the same entry
                // overwrite earlier copies; Files.copy reads only the current entry's bytes.
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt 1 rejects some syntax of newer AARs: rewrite it in the unpacked copy. */
    static void fixRes(Path res) throws IOException {
        List<Path> all;
        // Paths are gathered before the loop because it deletes folders; paths under a deleted
        // folder then fail the regular-file check and are skipped.
        try (Stream<Path> s = Files.walk(res)) { all = s.collect(Collectors.toList()); }
        for (Path p : all) {
            String dirName = p.getParent() == null ? "" : p.getParent().getFileName().toString();
            Matcher v = Pattern.compile("-v(\\d+)").matcher(p.getFileName().toString());
            // Folders qualified above API 29 are removed, e.g. values-v31 goes and layout-v21
            // stays.
            if (Files.isDirectory(p) && v.find() && Integer.parseInt(v.group(1)) > 29) { delete(p); continue; }
            if (!Files.isRegularFile(p) || !p.toString().endsWith(".xml")) continue;
            String s = Files.readString(p, StandardCharsets.UTF_8), t = s;
            if (dirName.startsWith("values")) {
                // In values folders an id tag becomes an item of type id, a format is dropped from
                // redeclared android: attrs in either attribute order, and a dimen of 50% becomes
                // an item of type dimen holding 50%.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
                t = t.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            }
            // In layouts every @id/ reference becomes @+id/, so an id first met there is declared.
            if (dirName.startsWith("layout")) t = t.replaceAll("\"@id/", "\"@+id/");
            if (!t.equals(s)) Files.writeString(p, t, StandardCharsets.UTF_8);
        }
    }

    static void delete(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts each path's children before it, so files are deleted before their
            // folders.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static String attr(String xml, String name) {
        Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]+)\"").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no " + name);
        return m.group(1);
    }

    /**
     * Only symbols the library declares are written, each with the type and value of the same kind
     * and name in the app's linked R.txt; symbols missing there are skipped, and kinds become
     * nested classes sorted by name.
     */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, String> ids, Path gen) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String linked = ids.get(f[1] + " " + f[2]);
            if (linked == null) continue;
            String[] l = linked.split(" ", 4);
            // An int[] value is stripped of its outer braces and rewrapped, so { 0x7f01, 0x7f02 }
            // stays a valid array initialiser; an int value is used as it is.
            String value = l[0].equals("int[]") ? "{ " + l[3].replaceAll("^\\{\\s*|\\s*}$", "") + " }" : l[3];
            types.computeIfAbsent(f[1], k -> new StringBuilder())
                    .append("    public static ").append(l[0]).append(' ').append(f[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.toString());
    }
}
