#!/usr/bin/env python3
"""Prepares the unpacked AARs for the build: their classes go into the module's classes, their res/ is copied
with the rewrites Debian's aapt 1 needs, and their packages are listed for the R classes.

usage: prepare-aars.py TARGET_DIR   (TARGET_DIR/aar-files/ holds the AARs)
"""
import os, re, shutil, sys, zipfile

target = sys.argv[1]
aars, classes, res_out = (os.path.join(target, d) for d in ("aars", "classes", "aar-res"))
shutil.rmtree(res_out, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
packages = []
shutil.rmtree(aars, ignore_errors=True)
for f in sorted(os.listdir(os.path.join(target, "aar-files"))):
    with zipfile.ZipFile(os.path.join(target, "aar-files", f)) as z:
        z.extractall(os.path.join(aars, f[:-len(".aar")]))

NEW_API = re.compile(r"-v(3\d|[4-9]\d)$")  # qualifiers newer than the framework-res.apk that aapt links with


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen\s+name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    text = re.sub(r'\s*<attr\s+name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s*<item\s+name="android:lStar">[^<]*</item>', "", text)
    return text


def rewrite_other(text):
    text = text.replace('"@id/', '"@+id/')
    return re.sub(r'\s+android:lStar="[^"]*"', "", text)


for name in sorted(os.listdir(aars)):
    base = os.path.join(aars, name)
    jars = [os.path.join(base, "classes.jar")]
    libs = os.path.join(base, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/MANIFEST")])
    manifest = os.path.join(base, "AndroidManifest.xml")
    if os.path.exists(manifest):
        m = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read())
        if m:
            packages.append(m.group(1))
    res = os.path.join(base, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    for folder in sorted(os.listdir(res)):
        if NEW_API.search(folder):
            continue
        os.makedirs(os.path.join(res_out, name, folder), exist_ok=True)
        for f in os.listdir(os.path.join(res, folder)):
            src, dst = os.path.join(res, folder, f), os.path.join(res_out, name, folder, f)
            if not f.endswith(".xml"):
                shutil.copyfile(src, dst)
                continue
            text = open(src, encoding="utf-8").read()
            text = rewrite_values(text) if folder.startswith("values") else rewrite_other(text)
            open(dst, "w", encoding="utf-8").write(text)

with open(os.path.join(target, "aar-packages.txt"), "w") as f:
    f.write("\n".join(sorted(set(packages))) + "\n")
