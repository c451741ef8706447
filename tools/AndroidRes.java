import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin, generate-sources) with "java tools/AndroidRes.java".
 *
 * <ol>
 *   <li>unzips every AAR listed in the main/test list files into work/aars/NAME;
 *   <li>extracts each AAR's classes.jar and libs/*.jar into target/classes (main) or
 *       target/test-classes (test-only AARs), which Maven puts on the compile/test classpath;
 *   <li>copies each AAR's res/ to work/res/NAME, rewriting aapt2-only syntax that the old aapt
 *       rejects;
 *   <li>builds a stub "android" resource package holding the public framework resources of the
 *       android-all jar that the API 29 framework-res.apk lacks (android:lStar,
 *       android:color/system_*, ...), with their real IDs, and gives it to aapt as a second -I;
 *   <li>runs aapt (resource apk + R.txt of the merged table) and writes R.java for the app
 *       package and, from each AAR's R.txt, for every library package.
 * </ol>
 *
 * Options are passed as key=value arguments; see {@link #main}.
 */
public class AndroidRes {

  /**
   * Each argument is split at its first '=', so a value may itself contain '='; a repeated key
   * keeps its last value. An argument without '=' stops the build.
   */
  public static void main(String[] args) throws Exception {
    Map<String, String> o = new HashMap<>();
    for (String a : args) {
      int eq = a.indexOf('=');
      if (eq < 0) throw new IllegalArgumentException("expected key=value, got " + a);
      o.put(a.substring(0, eq), a.substring(eq + 1));
    }
    new AndroidRes(o).run();
  }

  private final Map<String, String> o;
  private final Path work;

  /** fixes=none: give aapt the AARs' res/ folders untouched and no framework stub (diagnosis). */
  private final boolean rawRes;

  private AndroidRes(Map<String, String> o) {
    this.o = o;
    this.work = path("work");
    // rawRes also skips the framework stub, so aapt sees only the framework given by "framework".
    this.rawRes = "none".equals(o.get("fixes"));
  }

  private Path path(String key) {
    String v = o.get(key);
    // Every option read through path() is required; optional ones are read with o.get or
    // getOrDefault.
    if (v == null) throw new IllegalArgumentException("missing option " + key);
    return Paths.get(v);
  }

  /**
   * pkg is null when the AAR manifest has no package attribute. hasRes needs at least one file
   * under res/. needsR needs a non-empty R.txt.
   */
  record Lib(String name, Path dir, String pkg, boolean hasRes, boolean needsR) {}

  private void run() throws Exception {
    long t0 = System.currentTimeMillis();
    Path classes = path("classes");
    Path testClasses = path("testClasses");
    List<Lib> libs = new ArrayList<>();
    for (Path aar : readList(path("mainAars"))) libs.add(unpack(aar, classes));
    // Test-only AARs only contribute classes: they never enter libs, so aapt never sees their
    // resources and they get no R class.
    for (Path aar : readList(path("testAars"))) unpack(aar, testClasses);

    // Resource directories: the app first (highest priority), then libraries in Maven order.
    Path resOut = work.resolve("res");
    // Cleared every run, because sanitizeRes only writes files: a resource removed from an updated
    // AAR would otherwise linger in its copy.
    deleteTree(resOut);
    List<Path> resDirs = new ArrayList<>();
    resDirs.add(path("res"));
    for (Lib lib : libs) {
      if (lib.hasRes()) {
        if (rawRes) {
          resDirs.add(lib.dir().resolve("res"));
        } else {
          Path dst = resOut.resolve(lib.name());
          sanitizeRes(lib.dir().resolve("res"), dst);
          resDirs.add(dst);
        }
      }
    }

    // Also null when androidJar is unset or empty; aapt then links against the framework alone.
    Path stubApk = rawRes ? null : buildFrameworkStub();

    Path rOut = path("rOut");
    // Cleared so that R.java files of packages that are no longer present are not compiled again.
    deleteTree(rOut);
    Files.createDirectories(rOut);
    Path symbols = work.resolve("symbols");
    deleteTree(symbols);
    Files.createDirectories(symbols);
    Path apk = path("apk");
    Files.createDirectories(apk.getParent());
    List<String> cmd = new ArrayList<>();
    cmd.add(o.getOrDefault("aapt", "aapt"));
    // --auto-add-overlay lets a later -S directory add resources that the earlier ones lack,
    // instead of only overriding them.
    cmd.addAll(List.of("package", "-f", "--auto-add-overlay", "--no-version-vectors"));
    cmd.addAll(List.of("-M", o.get("manifest")));
    cmd.addAll(List.of("-I", o.get("framework")));
    // The stub is a second "android" package next to framework-res. It only adds the names that
    // framework-res lacks.
    if (stubApk != null) cmd.addAll(List.of("-I", stubApk.toString()));
    for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
    Path assets = Paths.get(o.getOrDefault("assets", "src/main/assets"));
    // Without an assets directory, aapt gets no -A.
    if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
    // R.txt of the merged table instead of aapt's -J/--extra-packages R.java files: those carry
    // every resource of every library, with javadoc, once per package (60+ MB of Java here).
    // (aapt writes R.txt only together with -J; that R.java is not used.)
    // rjava=aapt instead keeps aapt's own R.java files (-m -J --extra-packages): same ids, but
    // every package gets every symbol plus javadoc (~64 MB of Java for this app, +9 s javac).
    boolean aaptRJava = "aapt".equals(o.get("rjava"));
    List<String> libPackages = new ArrayList<>();
    for (Lib lib : libs) {
      // Packages are kept once each, in first-seen order. Libraries without a manifest package or
      // without symbols need no R class.
      if (lib.needsR() && lib.pkg() != null && !libPackages.contains(lib.pkg())) libPackages.add(lib.pkg());
    }
    if (aaptRJava) {
      cmd.addAll(List.of("-m", "-J", rOut.toString(), "--extra-packages", String.join(":", libPackages)));
    } else {
      cmd.addAll(List.of("-J", symbols.toString()));
    }
    cmd.addAll(List.of("--output-text-symbols", symbols.toString()));
    cmd.addAll(List.of("-F", apk.toString()));
    exec(cmd, "aapt package");

    writeHostManifest();

    // Keys are "type/name", for example "attr/foo", which is the form the library R.txt files are
    // matched on below.
    Map<String, Symbol> all = readSymbols(symbols.resolve("R.txt"));
    String appPackage = o.get("package");
    if (appPackage == null) {
      // Takes the first package="..." in the manifest text, read as plain text rather than parsed
      // XML.
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(path("manifest")));
      if (!m.find()) throw new IllegalStateException("no package in manifest");
      appPackage = m.group(1);
    }
    int libR = 0;
    int dropped = 0;
    if (aaptRJava) {
      // With rjava=aapt, aapt has already written the library R files into rOut, so none are
      // generated below.
      libR = libPackages.size();
    } else {
      writeR(rOut, appPackage, all.values(), true);
      // Packages whose R is the app's own (one set of ids, constants for switch statements).
      for (String pkg : o.getOrDefault("sameR", "").split(":")) {
        // The default "" splits to one empty entry, so with no sameR only the app's R is written.
        if (!pkg.isEmpty()) writeR(rOut, pkg, all.values(), true);
      }
    }
    // Libraries sharing a manifest package share one R class holding all their symbols.
    Map<String, Map<String, Symbol>> byPkg = new java.util.LinkedHashMap<>();
    for (Lib lib : aaptRJava ? List.<Lib>of() : libs) {
      // A library with the app's own package is covered by the app R, which already holds every
      // merged symbol.
      if (!lib.needsR() || lib.pkg() == null || lib.pkg().equals(appPackage)) continue;
      // Like the Android Gradle plugin: a library's R class holds the symbols of its own R.txt,
      // with the ids of the final (merged) table.
      Map<String, Symbol> mine = byPkg.computeIfAbsent(lib.pkg(), k -> new java.util.LinkedHashMap<>());
      for (String key : readSymbols(lib.dir().resolve("R.txt")).keySet()) {
        Symbol s = all.get(key);
        // A library's R.txt also lists resources of the dependency versions it was built
        // against (material 1.9.0 lists constraintlayout 2.0.1 attrs that 2.1.4 no longer has);
        // such symbols are dropped, as the Android Gradle plugin does.
        if (s == null) {
          dropped++;
          continue;
        }
        mine.put(key, s);
      }
    }
    // Library R fields are written non-final, unlike the app's.
    for (var e : byPkg.entrySet()) {
      writeR(rOut, e.getKey(), e.getValue().values(), false);
      libR++;
    }
    System.out.printf(
        "[AndroidRes] %d AARs, %d res dirs, R for %s + %d library packages"
            + " (%d library symbols not in the merged table skipped), %s (%d ms)%n",
        libs.size(), resDirs.size(), appPackage, libR, dropped, apk,
        System.currentTimeMillis() - t0);
  }

  /**
   * hostManifest=FILE: the manifest Robolectric reads. Robolectric instantiates the manifest's
   * receivers before Application.onCreate (Android does so only when a broadcast arrives), which
   * breaks receivers that need the application's state; they are left out of the host's copy.
   */
  private void writeHostManifest() throws IOException {
    String hostManifest = o.get("hostManifest");
    if (hostManifest == null) return;
    String manifest = Files.readString(path("manifest"));
    // Removes each <receiver> element, self-closing or with a body, together with its leading
    // whitespace. Quoted attribute values may contain '>'. The match is non-greedy, so two
    // receivers are not joined into one match.
    manifest = Pattern.compile("\\s*<receiver\\b(?:[^>\"]|\"[^\"]*\")*?(?:/>|>.*?</receiver>)", Pattern.DOTALL).matcher(manifest).replaceAll("");
    Path out = Paths.get(hostManifest);
    Files.createDirectories(out.getParent());
    Files.writeString(out, manifest);
  }

  // ---------------------------------------------------------------------------------------------
  // R classes from R.txt ("int attr foo 0x7f010000", "int[] styleable V { 0x.., 0x.. }")

  record Symbol(String javaType, String type, String name, String value) {}

  private static Map<String, Symbol> readSymbols(Path rTxt) throws IOException {
    Map<String, Symbol> out = new java.util.LinkedHashMap<>();
    for (String line : Files.readAllLines(rTxt)) {
      line = line.trim();
      if (line.isEmpty()) continue;
      // The limit of 4 keeps a styleable's array in one field. For "int[] styleable V {
      // 0x7f010000, 0x7f010001 }" the fields are int[], styleable, V and "{ 0x7f010000, 0x7f010001
      // }".
      String[] f = line.split(" ", 4);
      if (f.length < 4) throw new IOException("bad R.txt line in " + rTxt + ": " + line);
      // A repeated type/name overwrites the value but keeps its first position.
      out.put(f[1] + "/" + f[2], new Symbol(f[0], f[1], f[2], f[3]));
    }
    return out;
  }

  private static void writeR(Path rOut, String pkg, java.util.Collection<Symbol> symbols, boolean constant)
      throws IOException {
    // Sorted by type, so the nested classes come out in the same order on every run.
    Map<String, List<Symbol>> byType = new TreeMap<>();
    for (Symbol s : symbols) byType.computeIfAbsent(s.type(), k -> new ArrayList<>()).add(s);
    StringBuilder sb = new StringBuilder();
    sb.append("/* Generated by tools/AndroidRes.java from aapt's R.txt. */\n");
    sb.append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
    // Only final fields are compile-time constants that can serve as switch case labels.
    String mod = constant ? "public static final " : "public static ";
    for (var e : byType.entrySet()) {
      sb.append("  public static final class ").append(e.getKey()).append(" {\n");
      sb.append("    private ").append(e.getKey()).append("() {}\n");
      for (Symbol s : e.getValue()) {
        if (s.javaType().equals("int[]")) {
          // The R.txt value "{ 0x.., 0x.. }" is written verbatim, as a Java array initializer.
          sb.append("    ").append(mod).append("int[] ").append(s.name()).append(" = ")
              .append(s.value()).append(";\n");
        } else {
          sb.append("    ").append(mod).append("int ").append(s.name()).append(" = ")
              .append(s.value()).append(";\n");
        }
      }
      sb.append("  }\n");
    }
    sb.append("}\n");
    Path file = rOut.resolve(pkg.replace('.', '/')).resolve("R.java");
    Files.createDirectories(file.getParent());
    Files.writeString(file, sb.toString());
  }

  // ---------------------------------------------------------------------------------------------
  // AARs

  private static List<Path> readList(Path listFile) throws IOException {
    // A missing or blank list file gives no AARs. Entries are split on the platform path
    // separator, and entries that are not .aar files (plain jars) are ignored.
    List<Path> out = new ArrayList<>();
    if (!Files.exists(listFile)) return out;
    String s = Files.readString(listFile).trim();
    if (s.isEmpty()) return out;
    for (String p : s.split(java.io.File.pathSeparator)) {
      if (p.endsWith(".aar")) out.add(Paths.get(p));
    }
    return out;
  }

  private Lib unpack(Path aar, Path classesDir) throws IOException {
    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
    Path dir = work.resolve("aars").resolve(name);
    Path stamp = dir.resolve(".unpacked");
    // The stamp is written last, so an interrupted unzip has no stamp and is redone. An AAR newer
    // than its stamp is unpacked again.
    if (!Files.exists(stamp)
        || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
      deleteTree(dir);
      unzip(aar, dir, e -> true);
      Files.writeString(stamp, aar.toString());
    }
    // Library classes go straight into the output directory that javac/kotlinc/surefire use.
    List<Path> jars = new ArrayList<>();
    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
    Path libsDir = dir.resolve("libs");
    if (Files.isDirectory(libsDir)) {
      try (Stream<Path> s = Files.list(libsDir)) {
        // Sorted so that, when jars hold the same class, the one that wins is the same on every
        // run.
        s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
      }
    }
    for (Path jar : jars) {
      // Each jar's manifest and module descriptor would overwrite one another in the shared
      // classes directory, so they are left out. The jars are extracted on every run, whether or
      // not the AAR changed.
      unzip(jar, classesDir, e -> !e.endsWith("module-info.class") && !e.equals("META-INF/MANIFEST.MF"));
    }
    String pkg = null;
    Path manifest = dir.resolve("AndroidManifest.xml");
    if (Files.exists(manifest)) {
      Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
      if (m.find()) pkg = m.group(1);
    }
    Path res = dir.resolve("res");
    // A res/ directory holding only empty subdirectories counts as having no resources.
    boolean hasRes = Files.isDirectory(res) && !isEmptyTree(res);
    Path rTxt = dir.resolve("R.txt");
    boolean needsR = Files.exists(rTxt) && Files.size(rTxt) > 0;
    return new Lib(name, dir, pkg, hasRes, needsR);
  }

  interface EntryFilter {
    boolean accept(String entryName);
  }

  private static void unzip(Path zip, Path dest, EntryFilter filter) throws IOException {
    try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
      ZipEntry e;
      while ((e = in.getNextEntry()) != null) {
        if (e.isDirectory() || !filter.accept(e.getName())) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // An entry that normalizes to a path outside dest, such as "../x", stops the unzip with an
        // IOException.
        if (!out.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        Files.createDirectories(out.getParent());
        // Copies only the current entry, since ZipInputStream ends each read at the entry's end.
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Resource rewriting for the old aapt

  private static final Pattern MACRO_DEF =
      Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  /**
   * Macro names may use letters, digits, '_' and '.'.
   */
  private static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  private static final Pattern ID_TAG =
      Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(?:/>|>\\s*</id>)");
  private static final Pattern ANDROID_ATTR_WITH_FORMAT_1 =
      Pattern.compile("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"");
  private static final Pattern ANDROID_ATTR_WITH_FORMAT_2 =
      Pattern.compile("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"");
  private static final Pattern PERCENT_DIMEN =
      Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
  private static final Pattern ID_REF_IN_ATTR = Pattern.compile("=\"@id/");

  private static void sanitizeRes(Path src, Path dst) throws IOException {
    List<Path> files;
    try (Stream<Path> s = Files.walk(src)) {
      // Sorted, so when two values files define the same macro, the later path always wins.
      files = s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
    }
    // aapt2 <macro>s are compile-time substitutions: collect them, then inline every @macro/ use.
    Map<String, String> macros = new HashMap<>();
    for (Path f : files) {
      // Macros are collected per library only. A macro used in one AAR but defined in another is
      // reported as undefined.
      if (!isValuesXml(src, f)) continue;
      Matcher m = MACRO_DEF.matcher(Files.readString(f));
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
    }
    for (Path f : files) {
      Path out = dst.resolve(src.relativize(f).toString());
      Files.createDirectories(out.getParent());
      // Files that are not XML, such as images, are copied byte for byte.
      if (!f.toString().endsWith(".xml")) {
        Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
        continue;
      }
      String s = Files.readString(f, StandardCharsets.UTF_8);
      if (isValuesXml(src, f)) {
        // Definitions are dropped because the macros are inlined below.
        s = MACRO_DEF.matcher(s).replaceAll("");
        // <id name="x"/> -> <item type="id" name="x"/>
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // framework attrs re-declared with a format inside <declare-styleable>
        s = ANDROID_ATTR_WITH_FORMAT_1.matcher(s).replaceAll("<attr name=\"$1\"");
        s = ANDROID_ATTR_WITH_FORMAT_2.matcher(s).replaceAll("<attr name=\"$1\"");
        // <dimen>30%</dimen> -> <item type="dimen">30%</item>
        s = PERCENT_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\">$2</item>");
      } else {
        // aapt resolves @id/ only for ids it has already seen; @+id/ always works.
        s = ID_REF_IN_ATTR.matcher(s).replaceAll("=\"@+id/");
      }
      // Macros are inlined in every XML file, values or not.
      s = inlineMacros(s, macros, 0);
      Files.writeString(out, s, StandardCharsets.UTF_8);
    }
  }

  private static String inlineMacros(String s, Map<String, String> macros, int depth) {
    // Each pass replaces one level of macros inside macros. After 11 passes (depth 0 to 10), any
    // "@macro/" left, as from a cycle, is returned unresolved.
    if (depth > 10 || !s.contains("@macro/")) return s;
    Matcher m = MACRO_REF.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String v = macros.get(m.group(1));
      if (v == null) throw new IllegalStateException("undefined macro " + m.group(1));
      // quoteReplacement keeps '$' and '\' in a macro body literal.
      m.appendReplacement(sb, Matcher.quoteReplacement(v));
    }
    m.appendTail(sb);
    return inlineMacros(sb.toString(), macros, depth + 1);
  }

  private static boolean isValuesXml(Path resRoot, Path f) {
    Path rel = resRoot.relativize(f);
    return rel.getNameCount() == 2
        && rel.getName(0).toString().matches("values(-.*)?")
        && f.toString().endsWith(".xml");
  }

  // ---------------------------------------------------------------------------------------------
  // Framework stub: public resources of the android-all jar missing from framework-res.apk

  private static final List<String> STUB_TYPES =
      List.of("attr", "id", "color", "dimen", "string", "integer", "bool", "style", "drawable");

  private Path buildFrameworkStub() throws Exception {
    String androidJar = o.get("androidJar");
    // With no androidJar, no stub is built.
    if (androidJar == null || androidJar.isEmpty()) return null;
    Set<String> known = frameworkNames();
    Map<String, Map<String, Integer>> missing = new TreeMap<>();
    try (URLClassLoader cl =
        new URLClassLoader(new URL[] {Paths.get(androidJar).toUri().toURL()}, null)) {
      for (String type : STUB_TYPES) {
        Class<?> c;
        try {
          c = Class.forName("android.R$" + type, false, cl);
        } catch (ClassNotFoundException e) {
          // A resource type that the jar's android.R lacks is skipped.
          continue;
        }
        Map<String, Integer> all = new TreeMap<>();
        Map<Integer, Integer> typeByteCount = new HashMap<>();
        for (Field f : c.getFields()) {
          // Only static int fields are counted; styleable int[] fields never appear in STUB_TYPES
          // anyway.
          if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) continue;
          int id = f.getInt(null);
          all.put(f.getName(), id);
          // Bits 16 to 23 of an id hold its type byte: 0x01010000 gives 0x01.
          typeByteCount.merge((id >> 16) & 0xff, 1, Integer::sum);
        }
        // The type's own id byte (e.g. 0x01 for attr); ids in other ranges (staged 0x01b7....
        // aliases of API 35) cannot be declared in one aapt type and are skipped.
        int typeByte =
            typeByteCount.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
        Map<String, Integer> byName = new TreeMap<>();
        for (var f : all.entrySet()) {
          String name = f.getKey();
          int id = f.getValue();
          // R field names use '_' for '.'; compare on that form, declare styles with dots.
          if (known.contains(type + "/" + name) || ((id >> 16) & 0xff) != typeByte) continue;
          byName.put(type.equals("style") ? name.replace('_', '.') : name, id);
        }
        // Types with nothing missing get no entries in the stub.
        if (!byName.isEmpty()) missing.put(type, byName);
      }
    }
    Path dir = work.resolve("framework-stub");
    deleteTree(dir);
    Path values = dir.resolve("res/values");
    Files.createDirectories(values);
    StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    int n = 0;
    for (var e : missing.entrySet()) {
      String type = e.getKey();
      for (var r : e.getValue().entrySet()) {
        String name = r.getKey();
        x.append("  ").append(declare(type, name)).append('\n');
        // <public> pins each stub resource to its android.R id, such as 0x01010000, so the ids
        // that aapt writes match the framework's.
        x.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, r.getValue()));
        n++;
      }
    }
    x.append("</resources>\n");
    Files.writeString(values.resolve("values.xml"), x.toString());
    Files.writeString(
        dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Path apk = dir.resolve("framework-stub.apk");
    exec(
        List.of(o.getOrDefault("aapt", "aapt"), "package", "-f", "-x",
            "-M", dir.resolve("AndroidManifest.xml").toString(),
            "-S", dir.resolve("res").toString(),
            "-F", apk.toString()),
        "aapt framework stub");
    System.out.printf("[AndroidRes] framework stub: %d resources newer than %s%n", n, o.get("framework"));
    return apk;
  }

  private static String declare(String type, String name) {
    // Values are placeholders; the stub only has to give aapt each name with its public id.
    switch (type) {
      case "attr": return "<attr name=\"" + name + "\"/>";
      case "id": return "<item type=\"id\" name=\"" + name + "\"/>";
      case "color": return "<color name=\"" + name + "\">#00000000</color>";
      case "drawable": return "<drawable name=\"" + name + "\">#00000000</drawable>";
      case "dimen": return "<dimen name=\"" + name + "\">0dp</dimen>";
      case "string": return "<string name=\"" + name + "\">" + name + "</string>";
      case "integer": return "<integer name=\"" + name + "\">0</integer>";
      case "bool": return "<bool name=\"" + name + "\">false</bool>";
      case "style": return "<style name=\"" + name + "\"/>";
      default: throw new IllegalArgumentException(type);
    }
  }

  /** type/name (with '.' as '_') of every resource in framework-res.apk, via "aapt dump". */
  private Set<String> frameworkNames() throws Exception {
    Process p =
        new ProcessBuilder(o.getOrDefault("aapt", "aapt"), "dump", "resources", o.get("framework"))
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start();
    Set<String> names = new HashSet<>();
    // A line containing "spec resource 0x01010000 android:attr/theme:" yields "attr/theme".
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([^:]+):");
    // stdout is read to its end before waitFor, so aapt never blocks on a full pipe.
    try (var r = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()))) {
      String line;
      while ((line = r.readLine()) != null) {
        Matcher m = spec.matcher(line);
        if (m.find()) names.add(m.group(1) + "/" + m.group(2).replace('.', '_'));
      }
    }
    if (p.waitFor() != 0 || names.isEmpty()) throw new IllegalStateException("aapt dump failed");
    return names;
  }

  // ---------------------------------------------------------------------------------------------

  private static void exec(List<String> cmd, String what) throws Exception {
    // stderr is merged into stdout and read in full before waitFor, so a full pipe cannot stall
    // aapt. The output is printed only after aapt exits.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    List<String> out = new ArrayList<>();
    try (var r = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()))) {
      String line;
      while ((line = r.readLine()) != null) {
        // The two "android" packages (framework-res + stub) make aapt print a flood of
        // "ResourceType W ..." warnings, and "Package not found for resource #0101...." for stub
        // attributes used in XML files; both are harmless (the R ids and values are right).
        if (line.startsWith("ResourceType W") || line.isBlank()) continue;
        // Only ids of package 0x01 (the framework and the stub) are silenced; other
        // missing-package warnings are still printed.
        if (line.startsWith("warning: Package not found for resource #01")) continue;
        out.add(line);
      }
    }
    int rc = p.waitFor();
    out.forEach(l -> System.out.println("[" + what + "] " + l));
    if (rc != 0) {
      throw new IllegalStateException(what + " failed (exit " + rc + "): " + String.join(" ", cmd));
    }
  }

  private static boolean isEmptyTree(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) {
      // True also for a directory that holds only empty subdirectories.
      return s.noneMatch(Files::isRegularFile);
    }
  }

  private static void deleteTree(Path dir) throws IOException {
    if (!Files.exists(dir)) return;
    try (Stream<Path> s = Files.walk(dir)) {
      // Reverse order deletes children before their parents, which Files.delete requires. A
      // missing directory is a no-op.
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
        Files.delete(p);
      }
    }
  }
}
