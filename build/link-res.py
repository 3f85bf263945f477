#!/usr/bin/env python3
"""Links a module's resources with Debian's aapt 1, together with those of the modules it uses and of the AARs
(android-libs/target/aar-res), and generates R.java for the module's packages and every AAR package.
A library's ids are not final; the module that merges all resources makes the final R (--final true).
It also writes com/android/tools/test_config.properties, which tells Robolectric where the linked resources are.
The manifest it links (target/AndroidManifest.xml) is the module's own, with the permissions and application
components of the modules it uses (--manifest-deps) merged in and ${applicationId} set to the module's package.
"""
import argparse, os, re, shutil, subprocess, sys

p = argparse.ArgumentParser()
p.add_argument("--module", required=True)
p.add_argument("--manifest", required=True)
p.add_argument("--packages", default="")
p.add_argument("--res-deps", default="")
p.add_argument("--final", default="false")
p.add_argument("--manifest-deps", default="")
a = p.parse_args()

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(a.module, "target")
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)

manifest_text = open(a.manifest, encoding="utf-8").read()
manifest_package = re.search(r'package="([^"]+)"', manifest_text).group(1)
permissions, components = [], []
for dep in [d for d in a.manifest_deps.split(":") if d]:
    text = open(os.path.join(root, dep), encoding="utf-8").read()
    permissions += re.findall(r"<uses-permission\b[^>]*/>", text)
    body = re.search(r"<application\b[^>]*>(.*)</application>", text, re.S)
    if body:
        components.append(body.group(1))
own_permissions = set(re.findall(r"<uses-permission\b[^>]*/>", manifest_text))
extra = "".join("\n    " + x for x in dict.fromkeys(permissions) if x not in own_permissions)
manifest_text = re.sub(r"(<manifest\b[^>]*>)", lambda m: m.group(1) + extra, manifest_text, count=1)
if components:
    manifest_text = manifest_text.replace("</application>", "".join(components) + "</application>", 1)
manifest_text = manifest_text.replace("${applicationId}", manifest_package)
os.makedirs(target, exist_ok=True)
merged_manifest = os.path.join(target, "AndroidManifest.xml")
open(merged_manifest, "w", encoding="utf-8").write(manifest_text)
aar_target = os.path.join(root, "android-libs", "target")
aar_packages = open(os.path.join(aar_target, "aar-packages.txt")).read().split()
packages = [x for x in a.packages.split(":") + aar_packages if x and x != manifest_package]

res_dirs = [os.path.join(a.module, "src", "main", "res")]
res_dirs += [os.path.join(root, d) for d in a.res_deps.split(":") if d]
aar_res = os.path.join(aar_target, "aar-res")
res_dirs += [os.path.join(aar_res, d) for d in sorted(os.listdir(aar_res))]

apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", merged_manifest,
       "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk,
       "--extra-packages", ":".join(dict.fromkeys(packages))]
if a.final != "true":
    cmd.append("--non-constant-id")
for d in res_dirs:
    if os.path.isdir(d):
        cmd += ["-S", d]
r = subprocess.run(cmd)
if r.returncode:
    sys.exit(r.returncode)

# android:lStar (API 31) was stripped from the AARs' styleables for aapt's API 29 framework; their code still reads
# X_android_lStar, so it gets the index of the app's own lStar attribute, which stands in the same styleable.
for folder, _, files in os.walk(gen):
    for f in files:
        path = os.path.join(folder, f)
        text = open(path, encoding="utf-8").read()
        fixed = re.sub(r"(public static (?:final )?int )(\w+)_lStar = (\d+);",
                       lambda m: m.group(0) + ("" if (m.group(2) + "_android_lStar ") in text
                                               else "\n        %s%s_android_lStar = %s;" % (m.group(1), m.group(2), m.group(3))),
                       text)
        if fixed != text:
            open(path, "w", encoding="utf-8").write(fixed)

config = os.path.join(target, "test-config", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
            % (apk, merged_manifest, manifest_package))
