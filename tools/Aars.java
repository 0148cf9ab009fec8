// Build step (run by exec-maven-plugin in generate-sources, as `java tools/Aars.java ...`):
// unpacks the AARs that Maven resolved but cannot put on the classpath, runs Debian's aapt
// to make R and the resources apk, and writes Robolectric's test_config.properties.
//
// Arguments: <target dir> <AndroidManifest.xml> <res dir> <assets dir> <framework-res.apk>
// Reads <target>/aars-main.txt and <target>/aars-test.txt (dependency:build-classpath output).
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        Path manifest = Paths.get(args[1]).toAbsolutePath();
        Path res = Paths.get(args[2]).toAbsolutePath();
        Path assets = Paths.get(args[3]).toAbsolutePath();
        String framework = args[4];

        List<String> main = readList(target.resolve("aars-main.txt"));
        List<String> test = readList(target.resolve("aars-test.txt"));
        test.removeAll(main);

        Path unpacked = target.resolve("aars");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework,
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--custom-package", "com.calravel",
                "-S", res.toString()));
        Set<String> packages = new TreeSet<>();
        for (String aar : main) {
            Path dir = unpack(Paths.get(aar), unpacked, target.resolve("classes"));
            addResources(dir, cmd, packages);
        }
        for (String aar : test) {
            Path dir = unpack(Paths.get(aar), unpacked, target.resolve("test-classes"));
            addResources(dir, cmd, packages);
        }
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        packages.remove("com.calravel");
        // The app's own code also reads its resources through the commons library's R
        packages.add("com.calravel.commons");
        // and the player library's R (com.calravel.player.R)
        packages.add("com.calravel.player");
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        Files.createDirectories(target.resolve("generated-sources/r"));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        try (var rs = Files.walk(target.resolve("generated-sources/r"))) {
            for (Path r : rs.filter(f -> f.getFileName().toString().equals("R.java")).toList()) addLStar(r);
        }

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.calravel\n");
    }

    static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        for (String s : Files.readString(file).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) list.add(s.trim());
        }
        return list;
    }

    /** Unzips the AAR and extracts its classes.jar and libs/*.jar into the classes dir. */
    static Path unpack(Path aar, Path unpacked, Path classes) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = unpacked.resolve(name);
        if (!Files.exists(dir.resolve(".done"))) {
            unzip(Files.newInputStream(aar), dir, null);
            fixValues(dir.resolve("res"));
            Files.writeString(dir.resolve(".done"), "");
        }
        Files.createDirectories(classes);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                ds.forEach(jars::add);
            }
        }
        for (Path jar : jars) unzip(Files.newInputStream(jar), classes, "META-INF/");
        return dir;
    }

    static void unzip(InputStream in, Path to, String skipPrefix) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // META-INF is left out but for the Kotlin module files, which tell kotlinc of top-level functions
                if (e.isDirectory() || (skipPrefix != null && e.getName().startsWith(skipPrefix)
                        && !e.getName().endsWith(".kotlin_module"))) continue;
                Path out = to.resolve(e.getName()).normalize();
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * aapt 1 rejects {@code <id name="x"/>} of newer AARs, knows no android:lStar nor {@code <macro>}
     * (its uses get the macro's value), refuses a format on a framework attribute and a fraction dimen.
     */
    static void fixValues(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        Pattern id = Pattern.compile("<id\\s+name=");
        Pattern lStar = Pattern.compile("\\s*<(item|attr) name=\"android:lStar\"[^>]*?(/>|>[^<]*</(item|attr)>)|\\s+android:lStar=\"[^\"]*\"");
        Pattern macro = Pattern.compile("\\s*<macro name=\"([^\"]+)\">([^<]*)</macro>");
        Pattern frameworkFormat = Pattern.compile("<attr format=\"[^\"]*\" name=\"android:");
        // aapt 10 knows the framework up to API 29: resources for newer APIs are left out
        Pattern newApi = Pattern.compile(".*-v(3\\d|[4-9]\\d)(-.*)?");
        try (var dirs = Files.list(res)) {
            for (Path d : dirs.filter(d -> newApi.matcher(d.getFileName().toString()).matches()).toList()) {
                try (var files = Files.walk(d)) {
                    for (Path f : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
                }
            }
        }
        List<Path> xmls;
        try (var files = Files.walk(res)) {
            xmls = files.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        Map<String, String> macros = new HashMap<>();
        for (Path f : xmls) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put("@macro/" + m.group(1), m.group(2).trim());
        }
        Pattern macroUse = Pattern.compile("@macro/[A-Za-z0-9_.]+");
        for (Path f : xmls) {
            String s = Files.readString(f);
            String t = lStar.matcher(id.matcher(s).replaceAll("<item type=\"id\" name=")
                    .replace("</id>", "</item>")).replaceAll("");
            t = frameworkFormat.matcher(macro.matcher(t).replaceAll("")).replaceAll("<attr name=\"android:");
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
            for (int i = 0; i < 5 && t.contains("@macro/"); i++) {
                t = macroUse.matcher(t).replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(), r.group())));
            }
            // aapt 1 takes no forward reference to an id of the same layout
            if (f.getParent().getFileName().toString().startsWith("layout")) t = t.replace("\"@id/", "\"@+id/");
            if (!t.equals(s)) Files.writeString(f, t);
        }
    }

    /**
     * androidx.core reads android:lStar (API 31) through {@code R.styleable.ColorStateListItem}, which
     * aapt 1 leaves out: it goes back into the array (in id order) with its index field.
     */
    static void addLStar(Path r) throws IOException {
        String s = Files.readString(r);
        Matcher array = Pattern.compile("(int\\[\\] ColorStateListItem = \\{)([^}]*)\\};").matcher(s);
        if (!array.find() || s.contains("ColorStateListItem_android_lStar")) return;
        int lStar = 0x01010647;
        List<String> ids = new ArrayList<>(List.of(array.group(2).trim().split("\\s*,\\s*")));
        int at = (int) ids.stream().filter(v -> Integer.decode(v) < lStar).count();
        ids.add(at, "0x01010647");
        s = s.substring(0, array.start()) + array.group(1) + "\n            " + String.join(", ", ids) + "\n        };\n"
                + "        public static final int ColorStateListItem_android_lStar = " + at + ";" + s.substring(array.end());
        s = Pattern.compile("(int ColorStateListItem_(?!android_lStar)\\w+ = )(\\d+);").matcher(s).replaceAll(m ->
                m.group(1) + (Integer.parseInt(m.group(2)) >= at ? Integer.parseInt(m.group(2)) + 1 : Integer.parseInt(m.group(2))) + ";");
        Files.writeString(r, s);
    }

    static void addResources(Path dir, List<String> cmd, Set<String> packages) throws IOException {
        Path res = dir.resolve("res");
        // the AAR's assets go into the apk too (threetenabp's time zone data)
        if (Files.isDirectory(dir.resolve("assets"))) {
            cmd.add("-A");
            cmd.add(dir.resolve("assets").toString());
        }
        Path rtxt = dir.resolve("R.txt");
        if (!Files.exists(rtxt) || Files.size(rtxt) == 0) return;
        if (Files.isDirectory(res)) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        if (m.find()) packages.add(m.group(1));
    }
}
