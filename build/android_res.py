#!/usr/bin/env python3
"""Build step: unpack the AARs Maven copied to target/aars, put their classes on the class path
(target/classes), rewrite their res/ for Debian's aapt (v1), run aapt once to make R for the app and
library packages plus the resources apk, and write Robolectric's test_config.properties."""
import os, re, shutil, subprocess, sys, zipfile

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
T = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(base, "target")
APP_PKG = "jp.co.seldevex.eps.ebook_app.android"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
classes = os.path.join(T, "classes")
os.makedirs(classes, exist_ok=True)
aar_res = os.path.join(T, "aar-res")
shutil.rmtree(aar_res, ignore_errors=True)

# Framework attrs aapt v1 knows (API 29): anything newer is dropped from library res.
known = set()
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
for m in re.finditer(r"spec resource 0x01[0-9a-f]{6} android:attr/(\w+)", dump):
    known.add(m.group(1))


def rewrite_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    for k, v in macros.items():
        text = text.replace("@macro/" + k, v)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', text)
    text = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    return text


def drop_unknown_android_attrs(text):
    def unknown(name):
        return name not in known
    # <attr name="android:x"/> inside styleables, <item name="android:x">...</item> inside styles
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>', lambda m: "" if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: "" if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>', lambda m: "" if unknown(m.group(1)) else m.group(0), text)
    return text


def dedupe_styleables(text):
    def one(m):
        seen = set()
        def attr(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r'\s*<attr name="(android:\w+)"\s*/>', attr, m.group(0))
    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", one, text, flags=re.S)


def drop_unknown_in_xml(text):
    return re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: "" if m.group(1) not in known else m.group(0), text)


extra, res_dirs = [], []
aars = sorted(f for f in os.listdir(os.path.join(T, "aars")) if f.endswith(".aar")) if os.path.isdir(os.path.join(T, "aars")) else []
macros_all = {}
for f in aars:
    name = f[:-4]
    with zipfile.ZipFile(os.path.join(T, "aars", f)) as z:
        for n in z.namelist():
            if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                with zipfile.ZipFile(z.open(n)) as cj:
                    for e in cj.namelist():
                        if e.endswith(".class") and not e.startswith("META-INF/"):
                            out = os.path.join(classes, e)
                            os.makedirs(os.path.dirname(out), exist_ok=True)
                            with open(out, "wb") as o:
                                o.write(cj.read(e))
        manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in z.namelist() else ""
        pkg = re.search(r'package="([^"]+)"', manifest)
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not res or not pkg:
            continue
        for n in res:
            qual = re.search(r"-v(\d+)(/|-)", n.split("/")[1] + "/")
            if qual and int(qual.group(1)) > 29:
                continue  # aapt v1 links against API 29
            data = z.read(n)
            if n.endswith(".xml"):
                text = data.decode("utf-8")
                if "/values" in n:
                    macros_all.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
                    text = dedupe_styleables(drop_unknown_android_attrs(rewrite_values(text)))
                else:
                    text = drop_unknown_in_xml(text)
                data = text.encode("utf-8")
            out = os.path.join(aar_res, name, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as o:
                o.write(data)
    if pkg.group(1) != APP_PKG:
        extra.append(pkg.group(1))
    res_dirs.append(os.path.join(aar_res, name, "res"))

# @macro/ references in layouts and forward @id/ references that aapt v1 can't resolve.
for d in res_dirs:
    for root, _, files in os.walk(d):
        for fn in files:
            if not fn.endswith(".xml"):
                continue
            p = os.path.join(root, fn)
            text = open(p, encoding="utf-8").read()
            new = text
            for k, v in macros_all.items():
                new = new.replace("@macro/" + k, v)
            if "/values" not in root:
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(p, "w", encoding="utf-8").write(new)

gen = os.path.join(T, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
apk = os.path.join(T, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-J", gen,
       "-M", os.path.join(base, "src/main/AndroidManifest.xml"), "-I", FRAMEWORK, "-F", apk,
       "-S", os.path.join(base, "src/main/res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
if extra:
    cmd += ["--extra-packages", ":".join(sorted(set(extra)))]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit(r.returncode)

# androidx.core reads R.styleable.ColorStateListItem_android_lStar, an API 31 attr dropped above, whenever it
# inflates a colour state list (every tinted AppCompat widget). Point it at the library's own lStar slot.
for root, _, files in os.walk(gen):
    for fn in files:
        if fn == "R.java":
            p = os.path.join(root, fn)
            text = open(p, encoding="utf-8").read()
            m = re.search(r"( +)public static final int ColorStateListItem_lStar = (\d+);\n", text)
            if m and "int ColorStateListItem_android_lStar" not in text:
                text = text.replace(m.group(0), m.group(0) + "%spublic static final int ColorStateListItem_android_lStar = %s;\n" % (m.group(1), m.group(2)))
                open(p, "w", encoding="utf-8").write(text)

cfg = os.path.join(T, "test-classes", "com", "android", "tools")
os.makedirs(cfg, exist_ok=True)
with open(os.path.join(cfg, "test_config.properties"), "w") as o:
    o.write("android_resource_apk=%s\n" % apk)
    o.write("android_merged_manifest=%s\n" % os.path.join(base, "src/main/AndroidManifest.xml"))
    o.write("android_merged_assets=%s\n" % assets)
    o.write("android_custom_package=%s\n" % APP_PKG)
