#!/usr/bin/env python3
"""Packages src/main/res and the manifest with aapt into the .ap_ that Robolectric reads.

Every resource is pinned to the number R.java gives it: values/public.xml and values/ids.xml are
generated here from R.java and the names under res/, and the build fails when aapt's table and
R.java differ."""
import os, re, shutil, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
apk = sys.argv[1]
src = os.path.join(base, 'src/main/res')
out = os.path.join(os.path.dirname(apk), 'res')
rjava = open(os.path.join(base, 'src/main/java/com/cn/cymetra/nursdapp/R.java'), encoding='utf-8').read()

ids = {}  # (type, R name) -> id
for block in re.finditer(r'class (\w+) \{(.*?)\n\t\}', rjava, re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)):
        ids[(block.group(1), name)] = value

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(src, out)
defined = set()  # (type, resource name)
for folder in os.listdir(out):
    kind = folder.split('-')[0]
    for f in os.listdir(os.path.join(out, folder)):
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        text = open(os.path.join(out, folder, f), encoding='utf-8').read()
        for tag, attrs in re.findall(r'<(\w[\w-]*)\s([^>]*?)/?>', text):
            name = re.search(r'\bname="([^"]+)"', attrs)
            if not name or tag in ('public', 'declare-styleable', 'resources'):
                continue
            kind2 = re.search(r'\btype="(\w+)"', attrs).group(1) if tag == 'item' and 'type=' in attrs else tag
            kind2 = {'string-array': 'array', 'integer-array': 'array'}.get(kind2, kind2)
            if tag == 'item' and 'type=' not in attrs:
                continue  # an item inside a style or array
            defined.add((kind2, name.group(1)))
used_ids = set(re.findall(r'@\+id/(\w+)', ''.join(
    open(os.path.join(d, f), encoding='utf-8').read() for d, _, fs in os.walk(out) for f in fs if f.endswith('.xml'))))
for name in used_ids:
    if ('id', name) not in ids:
        sys.exit('res: id/%s is not in R.java' % name)
    defined.add(('id', name))
public = []
for kind, name in sorted(defined):
    value = ids.get((kind, name.replace('.', '_')))
    if value is None:
        sys.exit('res: %s/%s is not in R.java' % (kind, name))
    public.append('  <public type="%s" name="%s" id="%s"/>' % (kind, name, value))
with open(os.path.join(out, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n%s\n</resources>\n' % '\n'.join(public))
with open(os.path.join(out, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n%s\n</resources>\n' % '\n'.join(
        '  <item type="id" name="%s"/>' % n for k, n in sorted(defined) if k == 'id'))

assets = os.path.join(os.path.dirname(apk), 'assets')
os.makedirs(assets, exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', out,
                '-A', assets, '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk], check=True)
dump = subprocess.run(['aapt', 'dump', 'resources', apk], check=True, capture_output=True, text=True).stdout
table = {(k, n.replace('.', '_')): v for v, k, n in re.findall(r'spec resource (0x[0-9a-f]+) [\w.]+:(\w+)/([\w.]+):', dump)}
wrong = ['%s/%s: aapt %s, R.java %s' % (k, n, v, ids.get((k, n))) for (k, n), v in table.items() if ids.get((k, n)) != v]
if wrong or len(table) != len(defined):
    sys.exit('res: aapt and R.java differ:\n' + '\n'.join(wrong))
