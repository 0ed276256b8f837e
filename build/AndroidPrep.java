/*
 * Prepares the inputs a Maven build needs for Android code. main walks the main-scope AARs through
 * unpackAar, which returns each unpacked folder; from each folder it collects the res directory as
 * an extra "-S" argument and the manifest package for --extra-packages. It then runs one aapt call
 * over the app's and every AAR's resources. The resulting apk path goes into the Robolectric
 * properties file. unzip is shared by every extraction, while unshade streams a jar entry by entry
 * and hands each class file to rewriteClass.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper run by exec-maven-plugin as a single-file Java program (java AndroidPrep.java).
 * System properties: aars.main / aars.all (path lists from dependency:build-classpath),
 * kae.jar (kotlin-android-extensions jar), app.package, framework.apk.
 *  1. unpacks every AAR into target/aar/NAME; merges classes.jar + libs/*.jar into target/classes
 *     (AARs only in aars.all, i.e. test scope, into target/test-classes)
 *  2. runs aapt (v1) over src/main/res + every AAR res/ -> target/generated-sources/r/ (R.java) + target/resources.apk
 *  3. writes target/test-classes/com/android/tools/test_config.properties for Robolectric
 *  4. rewrites the Gradle-flavoured (shaded) Android Extensions compiler plugin for the
 *     un-shaded kotlin-compiler used by kotlin-maven-plugin -> target/kae-unshaded.jar
 */
public class AndroidPrep {
  /**
   * All paths resolve against the working directory Maven starts the program in, and T is its
   * target folder.
   */
  static final Path BASE = Paths.get(System.getProperty("user.dir")), T = BASE.resolve("target");

  public static void main(String[] args) throws Exception {
    // resArgs grows by "-S dir" pairs in AAR order; pkgs keeps each package name once, in the
    // order first seen.
    List<String> resArgs = new ArrayList<>(), pkgs = new ArrayList<>();
    for (String aar : list("aars.main")) {
      Path dir = unpackAar(aar, T.resolve("classes"));
      Path res = dir.resolve("res"), mf = dir.resolve("AndroidManifest.xml");
      if (Files.isDirectory(res)) { resArgs.add("-S"); resArgs.add(res.toString()); }
      // The whitespace before package= keeps attributes that merely end in "package" from
      // matching, and only the first match counts; a missing AndroidManifest.xml makes readString
      // throw and stops the build.
      Matcher m = Pattern.compile("\\spackage=\"([^\"]+)\"").matcher(Files.readString(mf));
      if (m.find() && !pkgs.contains(m.group(1))) pkgs.add(m.group(1));
    }
    // An AAR listed in both properties is unpacked only once, into classes, so test-only AARs land
    // in test-classes.
    for (String aar : list("aars.all")) if (!list("aars.main").contains(aar)) unpackAar(aar, T.resolve("test-classes"));

    Path gen = T.resolve("generated-sources/r"), apk = T.resolve("resources.apk");
    Path manifest = BASE.resolve("src/main/AndroidManifest.xml");
    Files.createDirectories(gen);
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
        "-M", manifest.toString(), "-I", System.getProperty("framework.apk"),
        "-S", BASE.resolve("src/main/res").toString(), "-S", BASE.resolve("stubs/android/res").toString()));
    cmd.addAll(resArgs);
    if (Files.isDirectory(BASE.resolve("src/main/assets"))) cmd.addAll(List.of("-A", BASE.resolve("src/main/assets").toString()));
    // Every collected package is joined with ':' so that aapt also writes an R class for each AAR
    // package.
    cmd.addAll(List.of("--extra-packages", String.join(":", pkgs), "-J", gen.toString(), "-F", apk.toString()));
    // inheritIO sends aapt's output to the build log, and a non-zero exit stops the build and
    // reports the full command.
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);

    Path props = T.resolve("test-classes/com/android/tools/test_config.properties");
    Files.createDirectories(props.getParent());
    // The manifest and apk written here are the same paths handed to aapt, so Robolectric reads
    // exactly what aapt built.
    Files.writeString(props, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + apk
        + "\nandroid_custom_package=" + System.getProperty("app.package") + "\n");

    unshade(Paths.get(System.getProperty("kae.jar")), T.resolve("kae-unshaded.jar"));
  }

  /**
   * A missing or blank property yields an empty list; otherwise "a.aar:b.aar" on a system whose
   * separator is ':' yields two entries.
   */
  static List<String> list(String prop) {
    String v = System.getProperty(prop, "").trim();
    return v.isEmpty() ? List.of() : Arrays.asList(v.split(File.pathSeparator));
  }

  /** Unzips an AAR to target/aar/NAME and extracts its classes.jar and libs/*.jar into classesDir. */
  static Path unpackAar(String aar, Path classesDir) throws IOException {
    // The folder is the file name without a trailing .aar, so "core-1.0.aar" unpacks to
    // target/aar/core-1.0.
    Path dir = T.resolve("aar").resolve(Paths.get(aar).getFileName().toString().replaceFirst("\\.aar$", ""));
    unzip(Files.newInputStream(Paths.get(aar)), dir);
    // Jars are merged into one directory with REPLACE_EXISTING, so a class present in several jars
    // keeps the copy extracted last.
    if (Files.exists(dir.resolve("classes.jar"))) unzip(Files.newInputStream(dir.resolve("classes.jar")), classesDir);
    if (Files.isDirectory(dir.resolve("libs")))
      try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
        for (Path j : jars) unzip(Files.newInputStream(j), classesDir);
      }
    return dir;
  }

  static void unzip(InputStream in, Path dest) throws IOException {
    try (ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // Each jar's manifest would overwrite the previous one in the merged directory, so it is
        // dropped; folders come from createDirectories on each file's parent.
        if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
        Path out = dest.resolve(e.getName()).normalize();
        // After normalize, an entry such as "../x" resolves outside dest and aborts the
        // extraction.
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(out.getParent());
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Copies a jar, rewriting org/jetbrains/kotlin/com/intellij -> com/intellij in every class constant pool. */
  static void unshade(Path in, Path out) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(in));
         ZipOutputStream o = new ZipOutputStream(Files.newOutputStream(out))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        if (e.isDirectory()) continue;
        byte[] b = z.readAllBytes();
        // The new entry carries only the name, so it is written with the stream's default
        // compression and a fresh timestamp.
        o.putNextEntry(new ZipEntry(e.getName()));
        o.write(e.getName().endsWith(".class") ? rewriteClass(b) : b);
        o.closeEntry();
      }
    }
  }

  /**
   * Only the header and constant pool are parsed; the rest can be copied unchanged because it
   * refers to the pool by index, and the rewrite changes string lengths but never the entry count.
   */
  static byte[] rewriteClass(byte[] b) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
    ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length);
    DataOutputStream out = new DataOutputStream(bos);
    out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
    // The count is one more than the number of entries because pool indexes start at 1.
    int n = in.readUnsignedShort(); out.writeShort(n);
    for (int i = 1; i < n; i++) {
      int tag = in.readUnsignedByte(); out.writeByte(tag);
      switch (tag) {
        // Utf8 entries use the same two-byte-length modified UTF-8 as readUTF and writeUTF;
        // "org/jetbrains/kotlin/com/intellij/psi/PsiElement" becomes
        // "com/intellij/psi/PsiElement", and dotted forms in strings change the same way.
        case 1: out.writeUTF(in.readUTF().replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                                         .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.")); break;
        // Long and Double take two pool slots, so i skips the unusable slot after them.
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        // Without a known tag the length of the entry is unknown, so parsing cannot go on.
        default: throw new IOException("unknown constant pool tag " + tag);
      }
    }
    in.transferTo(out);
    return bos.toByteArray();
  }
}
