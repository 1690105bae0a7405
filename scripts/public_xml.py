"""Writes values/public.xml and values/public_ids.xml into a copy of res/: every resource that ships is
pinned to its id in R.java, and every id of R.id is declared, so aapt's table matches R.java."""
import os, re, sys

r_java, res = sys.argv[1], sys.argv[2]
ids = {}
kind = None
for line in open(r_java):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'public static final int (\w+) = (0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = m.group(2)

present = {}
tags = {'string': 'string', 'color': 'color', 'string-array': 'array', 'integer-array': 'array',
        'array': 'array', 'style': 'style', 'attr': 'attr', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer'}
for d in os.listdir(res):
    path = os.path.join(res, d)
    base = d.split('-')[0]
    for f in os.listdir(path):
        if base == 'values':
            text = open(os.path.join(path, f), encoding='utf-8').read()
            for tag, name in re.findall(r'<([\w-]+)\s[^>]*?name="([^"]+)"', text):
                t = tags.get(tag)
                if tag == 'item':
                    continue
                if t:
                    present.setdefault(t, {})[name.replace('.', '_')] = name
        else:
            name = f.split('.')[0]
            present.setdefault(base, {})[name] = name

with open(os.path.join(res, 'values', 'public_ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(ids.get('id', {})):
        out.write('  <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
with open(os.path.join(res, 'values', 'public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, entries in sorted(ids.items()):
        for name, value in sorted(entries.items(), key=lambda e: e[1]):
            real = name if kind == 'id' else present.get(kind, {}).get(name)
            if real:
                out.write('  <public type="%s" name="%s" id="%s"/>\n' % (kind, real, value))
    out.write('</resources>\n')
