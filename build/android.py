#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources), run from the project's root.

1. Unzips each AAR that maven-dependency-plugin copied to target/aars, and its classes.jar and
   libs/*.jar into target/classes, so the AARs' classes are on the compile and test class paths.
2. Links the app's resources with the AARs' resources using Debian's aapt (v1) against
   framework-res.apk: R.java of the app, target/R.txt and target/resources.ap_ (read by Robolectric).
3. Writes one R class per AAR package from that AAR's R.txt, with the final ids of target/R.txt.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET = "target"
AARS = os.path.join(TARGET, "aars")
UNPACKED = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ATTR_TAG = re.compile(r'<attr\b[^>]*>')
ID_REF = re.compile(r'"@id/([A-Za-z0-9_]+)"')


def drop_android_format(match):
    """aapt v1 rejects a format on an android: attr that a library redeclares ("already defined")."""
    tag = match.group(0)
    return re.sub(r'\s+format="[^"]*"', "", tag) if 'name="android:' in tag else tag


def unpack():
    aars = sorted(glob.glob(os.path.join(AARS, "*.aar")))
    stamp = os.path.join(UNPACKED, ".done")
    listing = "\n".join(os.path.basename(a) for a in aars)
    if os.path.exists(stamp) and open(stamp).read() == listing and os.path.isdir(CLASSES):
        return
    shutil.rmtree(UNPACKED, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    for aar in aars:
        out = os.path.join(UNPACKED, os.path.basename(aar)[:-4])
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for name in z.namelist():
                        if not name.startswith("META-INF/"):
                            z.extract(name, CLASSES)
        for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            text = open(values, encoding="utf-8").read()
            fixed = ATTR_TAG.sub(drop_android_format, text)
            if fixed != text:
                open(values, "w", encoding="utf-8").write(fixed)
    open(stamp, "w").write(listing)


def aar_dirs():
    return sorted(d for d in glob.glob(os.path.join(UNPACKED, "*")) if os.path.isdir(d))


def ids_overlay(res_dirs):
    ids = set()
    for res in res_dirs:
        for xml in glob.glob(os.path.join(res, "*", "*.xml")):
            ids.update(ID_REF.findall(open(xml, encoding="utf-8", errors="replace").read()))
    overlay = os.path.join(TARGET, "aar-ids")
    os.makedirs(os.path.join(overlay, "values"), exist_ok=True)
    with open(os.path.join(overlay, "values", "ids.xml"), "w") as f:
        f.write("<resources>\n")
        for name in sorted(ids):
            f.write('    <item type="id" name="%s"/>\n' % name)
        f.write("</resources>\n")
    return overlay


def link():
    aar_res = [os.path.join(d, "res") for d in aar_dirs() if os.path.isdir(os.path.join(d, "res"))]
    res_dirs = [r for r in ["src/main/res"] if os.path.isdir(r)] + aar_res
    res_dirs.append(ids_overlay(res_dirs))
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
           "-I", FRAMEWORK, "-J", GEN, "--output-text-symbols", TARGET, "-F", os.path.join(TARGET, "resources.ap_")]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    subprocess.run(cmd, check=True)


def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def library_r():
    final = read_symbols(os.path.join(TARGET, "R.txt"))
    packages = {}
    for d in aar_dirs():
        manifest, rtxt = os.path.join(d, "AndroidManifest.xml"), os.path.join(d, "R.txt")
        if not (os.path.exists(manifest) and os.path.exists(rtxt)):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        packages.setdefault(package, {}).update(read_symbols(rtxt))
    for package, symbols in packages.items():
        if not symbols:
            continue
        by_type = {}
        for (rtype, name), (jtype, value) in sorted(symbols.items()):
            jtype, value = final.get((rtype, name), (jtype, value))
            by_type.setdefault(rtype, []).append("        public static %s %s = %s;" % (jtype, name, value))
        folder = os.path.join(GEN, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % package)
            for rtype, fields in by_type.items():
                f.write("    public static final class %s {\n%s\n    }\n" % (rtype, "\n".join(fields)))
            f.write("}\n")


if __name__ == "__main__":
    unpack()
    link()
    library_r()
