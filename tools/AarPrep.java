/*
 * Turns a folder of Android library archives into the inputs that plain JVM tests against an
 * Android app need. main sorts the .aar files and unzips each one. It copies every library's jars
 * into the shared classes directory and patches its resources through Aapt1Compat.fix. It also
 * collects each library's manifest and package name into lists shared across the loop. After the
 * loop it writes an ids file for the app's own resources and merges all manifests, and only then
 * runs aapt, because aapt reads both the merged manifest and the patched resource directories.
 * Once aapt succeeds, main writes the properties file that points at aapt's output.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin before compilation (plain JDK, no other tools but aapt):
 *  1. unzip every AAR copied by maven-dependency-plugin to target/aars/<name>/
 *  2. extract each AAR's classes.jar and libs/*.jar into target/classes (so they are on every class path)
 *  3. aapt package: R.java for the app and for every AAR's package (--extra-packages), and a resources apk (with the
 *     app's assets, src/main/assets beside resDir)
 *  4. merge the libraries' manifests (application components, permissions) into the app's, as Android's build does
 *  5. write com/android/tools/test_config.properties for Robolectric into target/test-classes
 * Usage: java AarPrep.java aarFiles aarsDir classesDir rDir manifest resDir framework apk testClassesDir appPackage
 *        skipPackages(a:b:c, R classes the project holds as source) mergedManifest
 */
public class AarPrep {
    /**
     * Arguments are positional, a[0] through a[11], so a call with fewer than twelve throws
     * ArrayIndexOutOfBoundsException before any work is done.
     */
    public static void main(String[] a) throws Exception {
        Path aarFiles = Path.of(a[0]), aarsDir = Path.of(a[1]), classes = Path.of(a[2]), rDir = Path.of(a[3]);
        Path manifest = Path.of(a[4]), res = Path.of(a[5]), framework = Path.of(a[6]), apk = Path.of(a[7]), testClasses = Path.of(a[8]);
        String appPackage = a[9];
        // A colon-separated list: a library package in this set still gets its resources compiled,
        // but no R class from --extra-packages.
        Set<String> skip = new HashSet<>(Arrays.asList(a[10].split(":")));
        Path merged = Path.of(a[11]);
        List<Path> libManifests = new ArrayList<>();
        List<Path> aars;
        // A missing AAR folder counts as zero AARs rather than an error.
        try (Stream<Path> s = Files.exists(aarFiles) ? Files.list(aarFiles) : Stream.empty()) {
            // Sorting fixes the order of the -S directories and of unzips into classes, so a class
            // path present in two jars always ends up with the later archive's copy.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<String> resArgs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // The leading whitespace keeps this from matching inside other attribute names; only the
        // first match in a manifest is used.
        Pattern pkg = Pattern.compile("\\spackage\\s*=\\s*\"([^\"]+)\"");
        for (Path aar : aars) {
            // For example "core-1.2.aar" becomes the directory aarsDir/core-1.2.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aarsDir.resolve(name);
            // Only code, resources, assets and the manifest are extracted; every other entry in
            // the archive is skipped.
            unzip(aar, dir, e -> e.equals("classes.jar") || e.startsWith("libs/") || e.startsWith("res/") || e.equals("AndroidManifest.xml") || e.startsWith("assets/"));
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            // Every jar has its own MANIFEST.MF and may carry signature files, so these are kept
            // out of the shared classes directory.
            for (Path jar : jars) unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF") && !e.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
            Path r = dir.resolve("res");
            // A res directory that exists but is empty counts as no resources, so it gets neither
            // a -S argument nor an R class.
            boolean hasRes = Files.isDirectory(r) && Files.list(r).findAny().isPresent();
            // fix rewrites the extracted files in place, so it must run before aapt reads them.
            if (hasRes) { Aapt1Compat.fix(r); resArgs.add("-S"); resArgs.add(r.toString()); }
            Path m = dir.resolve("AndroidManifest.xml");
            if (Files.exists(m)) libManifests.add(m);
            // an R class only for libraries that have resources
            if (hasRes && Files.exists(m)) { Matcher mm = pkg.matcher(Files.readString(m)); if (mm.find() && !mm.group(1).equals(appPackage) && !skip.contains(mm.group(1))) packages.add(mm.group(1)); }
        }
        // The app's generated ids go under the AAR directory rather than into the project's res
        // tree, so the source resources are never modified.
        Path appIds = aarsDir.resolve("_app-ids/res");
        Files.createDirectories(appIds.resolve("values"));
        Files.writeString(appIds.resolve("values/ids.xml"), Aapt1Compat.idsXml(res));
        // The two inserts go in reverse order so the list starts with "-S", appIds, which puts the
        // app ids ahead of every library directory.
        resArgs.add(0, appIds.toString()); resArgs.add(0, "-S");
        Files.createDirectories(rDir);
        // the apk carries the merged manifest: Robolectric's package (providers, components) is read from it
        mergeManifests(manifest, libManifests, merged, appPackage);
        // The app's own res directory is the first -S; -J receives the R sources and -F the
        // resource apk.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", merged.toString(), "-I", framework.toString(), "-J", rDir.toString(), "-F", apk.toString(), "-S", res.toString()));
        cmd.addAll(resArgs);
        // For example src/main/res gives src/main/assets; the -A flag is added only when that
        // directory exists.
        Path assets = res.resolveSibling("assets");
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        // The command is saved before aapt runs, so it can still be read when aapt fails; the
        // arguments are joined with single spaces and not quoted.
        Files.writeString(apk.resolveSibling("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // inheritIO sends aapt's output straight into the build log.
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed (" + rc + "); command in " + apk.resolveSibling("aapt-command.txt"));
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties p = new Properties();
        p.setProperty("android_merged_manifest", merged.toAbsolutePath().toString());
        p.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        p.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) { p.store(w, "generated by tools/AarPrep.java"); }
        // resArgs holds "-S"/path pairs, so halving it counts the app ids directory plus each
        // library res directory; with two libraries it reports 3.
        System.out.println("AarPrep: " + aars.size() + " AARs, " + resArgs.size() / 2 + " res dirs, " + packages.size() + " extra packages");
    }

    /** rewrites aapt2-only resource syntax that aapt v1 rejects */
    static class Aapt1Compat {
        /** aapt1 cannot see ids first declared with @+id in another file (or later): declare them all up front */
        static String idsXml(Path res) throws IOException {
            // A TreeSet removes duplicate ids and keeps the generated file in the same order from
            // run to run.
            Set<String> ids = new TreeSet<>();
            Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
            try (Stream<Path> s = Files.walk(res)) {
                // values directories are skipped because ids there are already declared as
                // resources, and the generated ids files live in those directories too.
                for (Path f : s.filter(p -> p.toString().endsWith(".xml") && !p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                    Matcher m = plusId.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
            StringBuilder sb = new StringBuilder("<resources>\n");
            // The id pattern only admits letters, digits, '_' and '.', so names can be written
            // into the attribute without escaping.
            for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
            return sb.append("</resources>\n").toString();
        }

        /**
         * The order is: rewrite the values files, then declare ids, then inline macros across
         * every XML file, because macros are collected only from values files but may be used
         * anywhere.
         */
        static void fix(Path res) throws Exception {
            javax.xml.parsers.DocumentBuilder db = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
            javax.xml.transform.Transformer tf = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
            Map<String, String> macros = new HashMap<>();
            List<Path> values;
            try (Stream<Path> s = Files.walk(res)) {
                // Covers values and qualified directories such as values-v21.
                values = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path f : values) {
                org.w3c.dom.Document d = db.parse(f.toFile());
                boolean changed = false;
                org.w3c.dom.NodeList kids = d.getDocumentElement().getChildNodes();
                // Walking the live child list backwards keeps the indexes of unvisited children
                // valid when a macro element is removed.
                for (int i = kids.getLength() - 1; i >= 0; i--) {
                    if (!(kids.item(i) instanceof org.w3c.dom.Element)) continue;
                    org.w3c.dom.Element e = (org.w3c.dom.Element) kids.item(i);
                    switch (e.getTagName()) {
                        case "id":            // <id name="x"/>  ->  <item type="id" name="x"/>
                            // renameNode keeps the attributes and text, so the name attribute and
                            // the value survive under the new tag.
                            org.w3c.dom.Element it = (org.w3c.dom.Element) d.renameNode(e, null, "item");
                            it.setAttribute("type", "id"); changed = true; break;
                        case "dimen":         // <dimen>30%</dimen>  ->  <item type="dimen">30%</item>
                            // Only percentage values are rewritten; for example "30%" gains
                            // type="dimen", while "16dp" is left as it is.
                            if (e.getTextContent().trim().endsWith("%")) {
                                org.w3c.dom.Element dm = (org.w3c.dom.Element) d.renameNode(e, null, "item");
                                dm.setAttribute("type", "dimen"); changed = true;
                            }
                            break;
                        case "macro":         // aapt2 macros: inline them below
                            // Macros from every values file of this res directory share one map,
                            // so a later definition of the same name replaces an earlier one.
                            macros.put(e.getAttribute("name"), e.getTextContent().trim());
                            e.getParentNode().removeChild(e); changed = true; break;
                        case "declare-styleable": {   // aapt1 rejects an attr listed twice
                            Set<String> seen = new HashSet<>();
                            org.w3c.dom.NodeList at = e.getElementsByTagName("attr");
                            // getElementsByTagName also returns nested attr elements, so the
                            // parent check keeps only direct entries; walking backwards keeps the
                            // last occurrence of a name and removes the earlier ones.
                            for (int j = at.getLength() - 1; j >= 0; j--) {
                                org.w3c.dom.Element x = (org.w3c.dom.Element) at.item(j);
                                if (x.getParentNode() != e) continue;
                                // A repeated name is removed; an android: attr that is kept loses
                                // its format, so it refers to the framework attribute instead of
                                // defining it again.
                                if (!seen.add(x.getAttribute("name"))) { e.removeChild(x); changed = true; }
                                else if (x.getAttribute("name").startsWith("android:") && x.hasAttribute("format")) { x.removeAttribute("format"); changed = true; }
                            }
                            break;
                        }
                        default:
                    }
                }
                // Only changed files are serialized again, so untouched files keep their original
                // formatting.
                if (changed) tf.transform(new javax.xml.transform.dom.DOMSource(d), new javax.xml.transform.stream.StreamResult(f.toFile()));
            }
            Files.createDirectories(res.resolve("values"));
            // This runs after the rewrite and is written even when no ids are found; idsXml skips
            // values directories, so the new file does not feed back into itself.
            Files.writeString(res.resolve("values/aapt1_ids.xml"), idsXml(res));
            if (!macros.isEmpty()) {

                List<Path> all;
                try (Stream<Path> s = Files.walk(res)) { all = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
                Pattern ref = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
                for (Path f : all) {
                    String txt = Files.readString(f);
                    // Files with no macro reference are skipped and never rewritten.
                    if (!txt.contains("@macro/")) continue;
                    // At most five passes let macros that point to other macros resolve; an
                    // unknown name keeps its reference text, and quoteReplacement makes '$' and
                    // '\' in macro values literal.
                    for (int k = 0; k < 5 && txt.contains("@macro/"); k++)
                        txt = ref.matcher(txt).replaceAll(m -> Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group(0))));
                    Files.writeString(f, txt);
                }
            }
        }
    }

    /** the app's manifest with every library's application children and permissions added (by name, once) */
    static void mergeManifests(Path app, List<Path> libs, Path out, String appPackage) throws Exception {
        // Namespace awareness is what lets getAttributeNS read android:name.
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        String ns = "http://schemas.android.com/apk/res/android";
        org.w3c.dom.Document d = f.newDocumentBuilder().parse(app.toFile());
        org.w3c.dom.Element root = d.getDocumentElement();
        // Only the first application element is used as the target for merged components.
        org.w3c.dom.Element application = (org.w3c.dom.Element) root.getElementsByTagName("application").item(0);
        // Seeded with the names of the app's own top-level and application children, so a library
        // entry with the same name merges into the app's entry instead of duplicating it.
        Set<String> names = new HashSet<>();
        for (org.w3c.dom.Element parent : List.of(root, application)) {
            org.w3c.dom.NodeList kids = parent.getChildNodes();
            for (int i = 0; i < kids.getLength(); i++)
                if (kids.item(i) instanceof org.w3c.dom.Element) names.add(((org.w3c.dom.Element) kids.item(i)).getAttributeNS(ns, "name"));
        }
        for (Path lib : libs) {
            org.w3c.dom.Document l = f.newDocumentBuilder().parse(lib.toFile());
            String libPackage = l.getDocumentElement().getAttribute("package");
            List<org.w3c.dom.Element> add = new ArrayList<>();
            org.w3c.dom.NodeList kids = l.getDocumentElement().getChildNodes();
            for (int i = 0; i < kids.getLength(); i++) {
                if (!(kids.item(i) instanceof org.w3c.dom.Element)) continue;
                org.w3c.dom.Element e = (org.w3c.dom.Element) kids.item(i);
                // startsWith also takes variants such as uses-permission-sdk-23.
                if (e.getTagName().startsWith("uses-permission") || e.getTagName().equals("permission")) add.add(e);
                if (e.getTagName().equals("application")) {
                    org.w3c.dom.NodeList c = e.getChildNodes();
                    for (int j = 0; j < c.getLength(); j++) if (c.item(j) instanceof org.w3c.dom.Element) add.add((org.w3c.dom.Element) c.item(j));
                }
            }
            for (org.w3c.dom.Element e : add) {
                String name = e.getAttributeNS(ns, "name");
                // Relative names resolve against the library: ".Worker" in package com.lib becomes
                // com.lib.Worker, not a class in the app package.
                if (name.startsWith(".")) name = libPackage + name;
                boolean meta = e.getTagName().equals("meta-data");
                // meta-data is never deduplicated at this level; any other name seen before, from
                // the app or an earlier library, is merged into the existing element.
                if (!meta && !names.add(name)) {
                    mergeChildren(d, e, application, ns, name);
                    continue;
                }
                org.w3c.dom.Element c = (org.w3c.dom.Element) d.importNode(e, true);
                // The rewritten absolute name is stored on the copy; permissions are appended to
                // the root and everything else to application, matching where the element sat in
                // the library.
                if (!name.isEmpty()) c.setAttributeNS(ns, "android:name", name);
                (e.getParentNode() == e.getOwnerDocument().getDocumentElement() ? root : application).appendChild(c);
            }
        }
        StringWriter w = new StringWriter();
        javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                .transform(new javax.xml.transform.dom.DOMSource(d), new javax.xml.transform.stream.StreamResult(w));
        Files.createDirectories(out.getParent());
        // The placeholder is replaced as plain text in the whole serialized manifest.
        Files.writeString(out, w.toString().replace("${applicationId}", appPackage));
    }

    /** a component that several libraries declare (androidx.startup's provider, Firebase's discovery service)
     *  gets the meta-data of all of them, once each */
    static void mergeChildren(org.w3c.dom.Document d, org.w3c.dom.Element from, org.w3c.dom.Element application, String ns, String name) {
        // The lookup matches by tag and absolute name among all descendants of application.
        org.w3c.dom.NodeList ps = application.getElementsByTagName(from.getTagName());
        for (int i = 0; i < ps.getLength(); i++) {
            org.w3c.dom.Element p = (org.w3c.dom.Element) ps.item(i);
            if (!p.getAttributeNS(ns, "name").equals(name)) continue;
            Set<String> have = new HashSet<>();
            org.w3c.dom.NodeList own = p.getElementsByTagName("meta-data");
            // Collects the meta-data names the existing component already has.
            for (int j = 0; j < own.getLength(); j++) have.add(((org.w3c.dom.Element) own.item(j)).getAttributeNS(ns, "name"));
            org.w3c.dom.NodeList c = from.getChildNodes();
            for (int j = 0; j < c.getLength(); j++) {
                if (!(c.item(j) instanceof org.w3c.dom.Element)) continue;
                org.w3c.dom.Element x = (org.w3c.dom.Element) c.item(j);
                // Only meta-data is deduplicated by name; other children, such as intent filters,
                // are always appended.
                if (x.getTagName().equals("meta-data") && !have.add(x.getAttributeNS(ns, "name"))) continue;
                p.appendChild(d.importNode(x, true));
            }
        }
    }

    /**
     * Receives the entry's path inside the archive, such as "libs/x.jar".
     */
    interface Filter { boolean accept(String entry); }

    static void unzip(Path zip, Path dest, Filter f) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Entries whose path contains ".." are skipped, so nothing is written outside
                // dest; directories come from createDirectories below.
                if (e.isDirectory() || !f.accept(n) || n.contains("..")) continue;
                Path out = dest.resolve(n);
                Files.createDirectories(out.getParent());
                // Service files from several jars are appended to each other so ServiceLoader sees
                // every provider; a newline is added first if the old file lacks one, so two lines
                // never join.
                if (n.startsWith("META-INF/services/") && Files.exists(out)) {   // merge service files
                    byte[] old = Files.readAllBytes(out);
                    if (old.length > 0 && old[old.length - 1] != '\n') Files.write(out, new byte[] {'\n'}, StandardOpenOption.APPEND);
                    Files.write(out, in.readAllBytes(), StandardOpenOption.APPEND);
                } else {
                    // Copies only the current entry's bytes from the zip stream; any other
                    // existing file is overwritten.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
