#!/usr/bin/env python3
"""Build step for the Android parts Maven does not know (run from the project root by pom.xml).

1. Unpacks the classes of every AAR in target/aar into target/classes and their res folders
   into target/aar-res (fixing the <id name=".."/> tags that aapt 10 rejects).
2. Compiles the app's and the libraries' resources with Debian's aapt into target/resources.ap_,
   giving every resource that the first commit's R.java names the id it has there (public.xml).
3. aapt insists that type 1 is attr, while R.java puts anim at 0x7f01: aapt links anim as type 4,
   then types 1 and 4 are exchanged in the table, in every compiled XML and in the library R.
4. Writes R classes for the library packages and Robolectric's test_config.properties.
"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_RES, APP_R = "src/main/res", "src/main/java/dalrovia/singh/livekirtan/R.java"
BASE_PKG = "dalrovia.singh.livekirtan.libs"
FILE_TYPES = {"anim", "drawable", "layout", "menu", "mipmap", "xml", "font", "raw", "color"}


def swap(v):
    t = (v >> 16) & 0xFFFF
    return (v & 0xFFFF) | {0x7F01: 0x7F040000, 0x7F04: 0x7F010000}[t] if t in (0x7F01, 0x7F04) else v


def unpack_aars():
    packages = []
    shutil.rmtree(f"{T}/aar-res", ignore_errors=True)
    for aar in sorted(glob.glob(f"{T}/aar/*.aar")):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    jar = f"{T}/aar-jars/{name}-{os.path.basename(entry)}"
                    os.makedirs(os.path.dirname(jar), exist_ok=True)
                    with open(jar, "wb") as f:
                        f.write(z.read(entry))
                    with zipfile.ZipFile(jar) as j:
                        j.extractall(f"{T}/classes", [n for n in j.namelist() if not n.startswith("META-INF")])
                elif entry.startswith("res/") and not entry.endswith("/"):
                    out = f"{T}/aar-res/{name}/{entry}"
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    data = z.read(entry)
                    if "/values" in entry:
                        data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                    with open(out, "wb") as f:
                        f.write(data)
            package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        if os.path.isdir(f"{T}/aar-res/{name}/res"):
            packages.append((f"{T}/aar-res/{name}/res", package))
    return packages


def app_r():
    r, kind = {}, None
    for line in open(APP_R):
        m = re.search(r"class (\w+) \{", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+) = (0x[0-9a-f]+);", line)
        if m:
            r[(kind, m.group(1))] = int(m.group(2), 16)
    return r


def defined_resources():
    found = {}
    for d in glob.glob(f"{APP_RES}/*"):
        kind = os.path.basename(d).split("-")[0]
        for f in glob.glob(f"{d}/*"):
            if kind == "values":
                text = open(f, encoding="utf-8").read()
                for tag, name in re.findall(r'<(string|color|dimen|style|integer|bool|string-array|integer-array|array)\s+name="([^"]+)"', text):
                    found[("array" if tag.endswith("array") else tag, name.replace(".", "_"))] = name
                for kind2, name in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
                    found[(kind2, name)] = name
            elif kind in FILE_TYPES:
                found[(kind, os.path.basename(f).split(".")[0])] = os.path.basename(f).split(".")[0]
    return found


def write_public(r):
    found = defined_resources()
    os.makedirs(f"{T}/gen-res/values", exist_ok=True)
    lines, ids, public = [], [], {}
    for (kind, name), value in sorted(r.items(), key=lambda kv: kv[1]):
        if kind == "id":
            ids.append(f'  <item type="id" name="{name}"/>')
        elif (kind, name) not in found:
            continue
        public[(kind, name)] = value
        lines.append(f'  <public type="{kind}" name="{found.get((kind, name), name)}" id="0x{swap(value):08x}"/>')
    with open(f"{T}/gen-res/values/public.xml", "w") as f:
        f.write("<resources>\n" + "\n".join(ids + lines) + "\n</resources>\n")
    return public


def patch_value(buf, at):
    # Res_value: size(2) res0(1) dataType(1) data(4); references and attributes carry ids.
    if buf[at + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", buf, at + 4, swap(struct.unpack_from("<I", buf, at + 4)[0]))


def patch_table(data):
    buf = bytearray(data)
    _, header, size = struct.unpack_from("<HHI", buf, 0)
    pos = header
    while pos < size:
        ctype, cheader, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0200:
            patch_package(buf, pos, cheader, csize)
        pos += csize
    return bytes(buf)


def patch_package(buf, start, header, size):
    type_strings = struct.unpack_from("<I", buf, start + 268)[0]
    pool = start + type_strings
    offsets = pool + struct.unpack_from("<H", buf, pool + 2)[0]
    a, b = struct.unpack_from("<I", buf, offsets)[0], struct.unpack_from("<I", buf, offsets + 12)[0]
    struct.pack_into("<I", buf, offsets, b)
    struct.pack_into("<I", buf, offsets + 12, a)
    pos = start + header
    while pos < start + size:
        ctype, cheader, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype in (0x0201, 0x0202) and buf[pos + 8] in (1, 4):
            buf[pos + 8] = 5 - buf[pos + 8]
        if ctype == 0x0201:
            count, entries = struct.unpack_from("<II", buf, pos + 12)
            for i in range(count):
                off = struct.unpack_from("<I", buf, pos + cheader + 4 * i)[0]
                if off == 0xFFFFFFFF:
                    continue
                e = pos + entries + off
                esize, flags = struct.unpack_from("<HH", buf, e)
                if flags & 1:
                    struct.pack_into("<I", buf, e + 8, swap(struct.unpack_from("<I", buf, e + 8)[0]))
                    for k in range(struct.unpack_from("<I", buf, e + 12)[0]):
                        m = e + esize + 12 * k
                        struct.pack_into("<I", buf, m, swap(struct.unpack_from("<I", buf, m)[0]))
                        patch_value(buf, m + 4)
                else:
                    patch_value(buf, e + esize)
        pos += csize


def patch_xml(data):
    if data[:4] != b"\x03\x00\x08\x00":
        return data
    buf = bytearray(data)
    pos = struct.unpack_from("<H", buf, 2)[0]
    while pos < len(buf):
        ctype, cheader, csize = struct.unpack_from("<HHI", buf, pos)
        if ctype == 0x0180:
            for at in range(pos + cheader, pos + csize, 4):
                struct.pack_into("<I", buf, at, swap(struct.unpack_from("<I", buf, at)[0]))
        elif ctype == 0x0102:
            ext = pos + cheader
            astart, asize, acount = struct.unpack_from("<HHH", buf, ext + 8)
            for k in range(acount):
                patch_value(buf, ext + astart + asize * k + 12)
        pos += csize
    return bytes(buf)


def link(packages):
    shutil.rmtree(f"{T}/r-src", ignore_errors=True)
    os.makedirs(f"{T}/r-src", exist_ok=True)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-A", "src/main/assets",
           "-S", f"{T}/gen-res", "-S", APP_RES, "--custom-package", BASE_PKG,
           "-J", f"{T}/r-src", "-F", f"{T}/resources-linked.ap_", "--output-text-symbols", f"{T}/r-src"]
    for res, _ in packages:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)
    with zipfile.ZipFile(f"{T}/resources-linked.ap_") as src, \
            zipfile.ZipFile(f"{T}/resources.ap_", "w") as dst:
        for info in src.infolist():
            data = src.read(info)
            if info.filename == "resources.arsc":
                data = patch_table(data)
            elif info.filename.endswith(".xml"):
                data = patch_xml(data)
            dst.writestr(info, data)


def write_r(packages, public):
    base = open(glob.glob(f"{T}/r-src/**/R.java", recursive=True)[0]).read()
    base = re.sub(r"0x7f0([14])([0-9a-f]{4})", lambda m: "0x7f0%d%s" % (5 - int(m.group(1)), m.group(2)), base)
    base = base.replace("public static final class", "public static class")
    classes = re.findall(r"public static class (\w+)", base)
    out = f"{T}/generated-sources/r"
    shutil.rmtree(out, ignore_errors=True)
    for package in {p for _, p in packages} | {BASE_PKG}:
        os.makedirs(f"{out}/{package.replace('.', '/')}", exist_ok=True)
        with open(f"{out}/{package.replace('.', '/')}/R.java", "w") as f:
            if package == BASE_PKG:
                f.write(base)
            else:
                f.write(f"package {package};\npublic final class R {{\n" + "".join(
                    f"  public static final class {c} extends {BASE_PKG}.R.{c} {{}}\n" for c in classes) + "}\n")
    for kind, name in public:
        m = re.search(rf"class {kind} \{{.*?int {name}=(0x[0-9a-f]+);", base, re.S)
        if not m or int(m.group(1), 16) != public[(kind, name)]:
            sys.exit(f"R.{kind}.{name}: aapt gave {m and m.group(1)}, R.java has 0x{public[(kind, name)]:08x}")


def main():
    packages = unpack_aars()
    public = write_public(app_r())
    link(packages)
    write_r(packages, public)
    config = f"{T}/classes/com/android/tools/test_config.properties"
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_resource_apk={os.path.abspath(T + '/resources.ap_')}\n"
                "android_custom_package=dalrovia.singh.livekirtan\n")


main()
