#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins each resource the project defines to its value in
src/main/java/com/brilavo/R.java and declares its ids before the layouts are read (aapt1 can't pin anim)."""
import os, re

RES, OUT = 'src/main/res', 'src/main/res/values/public.xml'
ids = {}
kind = None
for line in open('src/main/java/com/brilavo/R.java'):
    m = re.search(r'class (\w+) \{', line) or re.search(r'int (\w+) = (-?\d+);', line)
    if m and m.lastindex == 1:
        kind = m.group(1)
    elif m:
        ids[(kind, m.group(1))] = int(m.group(2))

found = {}
for d in sorted(os.listdir(RES)):
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        if path == OUT:
            continue
        text = open(path, encoding='utf-8', errors='replace').read()
        if d.startswith('values'):
            for tag, typ, name in re.findall(r'<(\w+(?:-array)?)\s+(?:type="(\w+)"\s+)?name="([^"]+)"', text):
                if tag in ('attr', 'public', 'declare-styleable'):
                    continue
                t = typ or {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                found[(t, name.replace('.', '_'))] = name
        else:
            found[(d.split('-')[0], f.split('.')[0])] = f.split('.')[0]
        for name in re.findall(r'@\+id/(\w+)', text):
            found[('id', name)] = name

lines = []
for (t, n), value in sorted(ids.items(), key=lambda kv: kv[1]):
    if t != 'anim' and (t, n) in found:
        if t == 'id':
            lines.insert(0, f'    <item type="id" name="{n}"/>')
        lines.append(f'    <public type="{t}" name="{found[(t, n)]}" id="0x{value:08x}"/>')
text = '<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by build/pin.py -->\n<resources>\n' + '\n'.join(lines) + '\n</resources>\n'
if not os.path.exists(OUT) or open(OUT).read() != text:
    open(OUT, 'w').write(text)
