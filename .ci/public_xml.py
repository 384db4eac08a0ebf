#!/usr/bin/env python3
"""Writes DEST/values/public.xml (and ids.xml) so that aapt gives every resource in src/main/res
the id that the committed R.java holds. Usage: public_xml.py PROJECT_DIR DEST_DIR"""
import os, re, sys, glob

root, dest = sys.argv[1], sys.argv[2]
res = os.path.join(root, "src/main/res")
rjava = open(os.path.join(root, "src/main/java/com/example/lbquitsmoke/R.java"), encoding="utf-8").read()
ids = {}
for cls, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", rjava, re.S):
    for name, value in re.findall(r"int (\w+)=(0x[0-9a-f]+);", body):
        ids.setdefault(cls, {})[name] = value

present = {}
styles = []
def add(kind, name):
    if kind == "style":
        styles.append(name)
    present.setdefault(kind, set()).add(name.replace(".", "_"))
for path in glob.glob(os.path.join(res, "*", "*")):
    folder = os.path.basename(os.path.dirname(path)).split("-")[0]
    name = os.path.basename(path).split(".")[0]
    if folder != "values":
        add(folder, name)
        continue
    text = open(path, encoding="utf-8").read()
    for tag, name in re.findall(r"<(string|color|dimen|style|attr|string-array|integer-array|array|integer|bool)\s+name=\"([^\"]+)\"", text):
        add({"string-array": "array", "integer-array": "array"}.get(tag, tag), name)
    for kind, name in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([^\"]+)\"", text):
        add(kind, name)

os.makedirs(os.path.join(dest, "values"), exist_ok=True)
with open(os.path.join(dest, "values", "ids.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for name in sorted(ids.get("id", {})):
        if name not in present.get("id", set()):
            f.write('\t<item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")
with open(os.path.join(dest, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind in sorted(ids):
        for name, value in sorted(ids[kind].items()):
            if kind == "id" or name in present.get(kind, set()):
                xml_name = name
                if kind == "style":
                    xml_name = next((n for n in styles if n.replace(".", "_") == name), name)
                f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (kind, xml_name, value))
    f.write("</resources>\n")
