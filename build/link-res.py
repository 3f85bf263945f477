#!/usr/bin/env python3
"""Links a module's resources with Debian's aapt 1, together with those of the modules it uses and of the AARs
(android-libs/target/aar-res), and generates R.java for the module's packages and every AAR package.
A library's ids are not final; the module that merges all resources makes the final R (--final true).
It also writes com/android/tools/test_config.properties, which tells Robolectric where the linked resources are.
"""
import argparse, os, re, shutil, subprocess, sys

p = argparse.ArgumentParser()
p.add_argument("--module", required=True)
p.add_argument("--manifest", required=True)
p.add_argument("--packages", default="")
p.add_argument("--res-deps", default="")
p.add_argument("--final", default="false")
a = p.parse_args()

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(a.module, "target")
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)

manifest_package = re.search(r'package="([^"]+)"', open(a.manifest, encoding="utf-8").read()).group(1)
aar_target = os.path.join(root, "android-libs", "target")
aar_packages = open(os.path.join(aar_target, "aar-packages.txt")).read().split()
packages = [x for x in a.packages.split(":") + aar_packages if x and x != manifest_package]

res_dirs = [os.path.join(a.module, "src", "main", "res")]
res_dirs += [os.path.join(root, d) for d in a.res_deps.split(":") if d]
aar_res = os.path.join(aar_target, "aar-res")
res_dirs += [os.path.join(aar_res, d) for d in sorted(os.listdir(aar_res))]

apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", a.manifest,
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

config = os.path.join(target, "test-config", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
            % (apk, os.path.abspath(a.manifest), manifest_package))
