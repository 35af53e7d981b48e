// Maven puts no AAR on a class path: this unzips each AAR's classes.jar and libs/*.jar into the classes folder
// (test AARs into test-classes), then packages the app's resources with aapt into resources.ap_ for Robolectric.
// aapt also generates the libraries' R classes (--extra-packages); the app's own R stays the committed R.java.
// Args: <build dir> <gen dir> <main AARs> <all AARs>, AAR lists ':'-joined as dependency:build-classpath writes them.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class UnpackAars {
    public static void main(String[] a) throws Exception {
        Path build = Path.of(a[0]), gen = Path.of(a[1]), aars = build.resolve("aars");
        List<String> main = split(a[2]);
        delete(aars);
        delete(gen);
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id",
            "-m", "-M", "src/main/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
            "-S", "src/main/res", "-F", build.resolve("resources.ap_").toString(), "-J", gen.toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : split(a[3])) {
            boolean isMain = main.contains(aar);
            Path res = aars.resolve(Path.of(aar).getFileName().toString());
            String rTxt = "", manifest = "";
            try (ZipFile z = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        unzip(z.getInputStream(e), build.resolve(isMain ? "classes" : "test-classes"));
                    } else if (isMain && n.startsWith("res/")) {
                        byte[] b = z.getInputStream(e).readAllBytes();
                        if (n.startsWith("res/values") && n.endsWith(".xml")) { // what Debian's aapt v10 and API 29 lack
                            String s = new String(b, StandardCharsets.UTF_8).replace("<id name=", "<item type=\"id\" name=")
                                .replace("<attr name=\"android:lStar\"/>", "");
                            b = s.getBytes(StandardCharsets.UTF_8);
                        }
                        write(res.resolve(n), b);
                    } else if (isMain && n.equals("R.txt")) {
                        rTxt = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    } else if (isMain && n.equals("AndroidManifest.xml")) {
                        manifest = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            if (!rTxt.isBlank()) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
            if (Files.isDirectory(res.resolve("res"))) cmd.addAll(List.of("-S", res.resolve("res").toString()));
        }
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IllegalStateException("aapt failed");
        // aapt v1 refuses non-ASCII asset names (the traffic signs are named in Chinese), so the assets join the package here.
        Path assets = Path.of("src/main/assets");
        if (Files.isDirectory(assets)) try (FileSystem zip = FileSystems.newFileSystem(build.resolve("resources.ap_")); var files = Files.walk(assets)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path to = zip.getPath("assets", assets.relativize(f).toString());
                Files.createDirectories(to.getParent());
                Files.copy(f, to);
            }
        }

        // The packaged ids must be the committed R.java's; then drop aapt's app R so only the committed one compiles.
        Path appR = gen.resolve("com/evdevo/adapp/R.java");
        Map<String, String> packaged = ids(appR), committed = ids(Path.of("src/main/java/com/evdevo/adapp/R.java"));
        List<String> wrong = new ArrayList<>();
        committed.forEach((k, v) -> { if (packaged.containsKey(k) && !packaged.get(k).equals(v)) wrong.add(k + " " + packaged.get(k) + " != R.java " + v); });
        if (!wrong.isEmpty()) throw new IllegalStateException("packaged ids differ from R.java, fix res/values/public.xml: " + wrong);
        Files.delete(appR);
    }

    static Map<String, String> ids(Path r) throws IOException {
        Map<String, String> ids = new HashMap<>();
        String type = "";
        Matcher m = Pattern.compile("class (\\w+)|int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+);").matcher(Files.readString(r));
        while (m.find()) {
            if (m.group(1) != null) type = m.group(1);
            else ids.put(type + "." + m.group(2), m.group(3).toLowerCase());
        }
        return ids;
    }

    static List<String> split(String s) {
        return s.isBlank() ? List.of() : List.of(s.split(File.pathSeparator));
    }

    static void unzip(InputStream in, Path dir) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            if (!e.isDirectory()) write(dir.resolve(e.getName()), z.readAllBytes());
        }
    }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    static void delete(Path p) throws IOException {
        if (Files.exists(p)) try (var s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }
}
