#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs Maven copied to target/aars,
# puts their classes on the class paths, links all resources with Debian's aapt and writes R.
# androidx.cardview's R ships in src/main/java with fixed ids, so its resources are pinned to them.
set -euo pipefail
FW=$1
T=target
MANIFEST=src/main/AndroidManifest.xml
rm -rf "$T/aar" "$T/pins" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/pins/values" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

RES=()
PKGS=()
for kind in main test; do
    dest=$T/classes; [ "$kind" = test ] && dest=$T/test-classes
    for f in "$T"/aars/$kind/*.aar; do
        [ -e "$f" ] || continue
        d=$T/aar/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$dest" -x 'META-INF/*'
        done
        [ "$kind" = main ] || continue
        [ -d "$d/res" ] && RES+=(-S "$d/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
        if [ -s "$d/R.txt" ] && [ "$pkg" != androidx.cardview ]; then PKGS+=("$pkg"); fi
    done
done
[ -d src/main/res ] && RES=(-S src/main/res "${RES[@]}")
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)

# First pass, without pins: which resource types exist.
aapt package -f -M "$MANIFEST" -I "$FW" --auto-add-overlay "${RES[@]}" -F "$T/pass1.ap_"

# Pins: every resource of androidx/cardview/R.java at its id, and one entry of every other type
# at a free type id from 0x02 on, so type 0x01 stays empty (Debian's aapt needs attr or nothing there).
python3 - "$T/pins/values/public.xml" <<'PY'
import re, subprocess, sys
src = open('src/main/java/androidx/cardview/R.java').read()
pins, used = [], set()
for typ, body in re.findall(r'class (\w+) \{(.*?)\n    \}', src, re.S):
    if typ == 'styleable':
        continue
    for name, val in re.findall(r'int (\w+) = (\d+);', body):
        n = name.replace('_', '.') if typ == 'style' else name
        pins.append((typ, n, int(val)))
        used.add((int(val) >> 16) & 0xff)
pinned = {p[0] for p in pins}
dump = subprocess.run(['aapt', 'dump', 'resources', 'target/pass1.ap_'], capture_output=True, text=True).stdout
first = {}
for typ, name in re.findall(r'spec resource 0x7f\w+ [\w.]+:(\w+)/(\S+):', dump):
    first.setdefault(typ, name)
free = (i for i in range(2, 0x100) if i not in used)
for typ, name in sorted(first.items()):
    if typ not in pinned:
        pins.append((typ, name, 0x7f000000 | (next(free) << 16)))
with open(sys.argv[1], 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for typ, name, val in pins:
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, name, val))
    out.write('</resources>\n')
PY

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -M "$MANIFEST" -I "$FW" --auto-add-overlay -m -S "$T/pins" "${RES[@]}" "${ASSETS[@]}" \
    -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"} -F "$T/resources.ap_"
