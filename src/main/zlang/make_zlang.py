#!/usr/bin/env python3
"""Builds the string tables StringResources loads (/res_<lang>.zlang) from the readable
res_<lang>.txt files next to this script.

File format, as StringResources.loadResources/readResourceString read it: a zlib stream
(deflate with the zlib header) of a 2-byte big-endian string count, then every string as
UTF-16BE characters ended by a TAB. Index = id - 1000; ids without a line are empty strings.
The text is written as it stands; the loader decodes the escapes (\\n, \\b, \\\\).

Usage: make_zlang.py [OUTPUT_DIR]   (default: target/classes next to the project's pom.xml)
"""
import os
import sys
import zlib

BASE_ID = 1000


def read_table(path):
    table = {}
    with open(path, encoding="utf-8") as f:
        for num, line in enumerate(f, 1):
            line = line.rstrip("\r\n")
            if not line.strip() or line.lstrip().startswith("#"):
                continue
            key, sep, text = line.partition("=")
            if not sep or not key.strip().isdigit():
                raise SystemExit("%s:%d: expected <id>=<text>" % (path, num))
            sid = int(key.strip())
            if sid < BASE_ID:
                raise SystemExit("%s:%d: id %d is below %d" % (path, num, sid, BASE_ID))
            if sid in table:
                raise SystemExit("%s:%d: id %d given twice" % (path, num, sid))
            if "\t" in text:
                raise SystemExit("%s:%d: a TAB ends a string and cannot be in the text" % (path, num))
            table[sid] = text
    return table


def encode(table):
    count = max(table) - BASE_ID + 1 if table else 0
    if count > 0xFFFF:
        raise SystemExit("too many strings: %d" % count)
    out = bytearray(count.to_bytes(2, "big"))
    for i in range(count):
        out += (table.get(BASE_ID + i, "") + "\t").encode("utf-16-be")
    return zlib.compress(bytes(out), 9)


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    outdir = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, "..", "..", "..", "target", "classes")
    os.makedirs(outdir, exist_ok=True)
    for name in sorted(os.listdir(here)):
        if name.startswith("res_") and name.endswith(".txt"):
            data = encode(read_table(os.path.join(here, name)))
            target = os.path.join(outdir, name[:-4] + ".zlang")
            with open(target, "wb") as f:
                f.write(data)
            print("wrote %s (%d bytes)" % (target, len(data)))


if __name__ == "__main__":
    main()
