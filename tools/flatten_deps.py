#!/usr/bin/env python3
"""Resolve an Android dependency graph the way Gradle would (highest version wins,
KMP roots replaced by their -android/-jvm variant, <type> taken from the POM's packaging)
and print a flat list of Maven <dependency> elements, each with a wildcard exclusion, so
plain Maven does not follow AndroidX POM edges that name AARs as jars or use exact ranges.
Usage: flatten_deps.py roots.txt > deps.xml     (roots.txt: 'g:a:v [test]' per line,
'force g:a:v' pins a version). POMs are fetched with mvn into ~/.m2."""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
SKIP = re.compile(r'^(org\.jetbrains\.kotlin:kotlin-(stdlib-common|test.*)|com\.android\.support:support-annotations)$')  # the latter: androidx.annotation replaces it

def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        if p.isdigit(): out.append((2, int(p), ''))
        else:
            m = re.match(r'([a-zA-Z]+)(\d*)', p)
            tag = m.group(1).lower() if m else p
            rank = {'alpha': -3, 'beta': -2, 'rc': -1}.get(tag, 0)
            out.append((rank, int(m.group(2) or 0) if m else 0, tag))
    return out

def pom_path(g, a, v):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"

def fetch(coords):
    coords = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not coords: return
    deps = ''.join(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>'
                   f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                   for g, a, v in coords)
    d = tempfile.mkdtemp()
    open(f'{d}/pom.xml', 'w').write(f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
        f'<groupId>x</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-q', '-B', '-f', f'{d}/pom.xml', 'dependency:resolve', '-Dmdep.includeParents=false'],
                       capture_output=True, text=True)
    for g, a, v in coords:
        if not os.path.exists(pom_path(g, a, v)):
            sys.stderr.write(f'WARN missing pom {g}:{a}:{v}\n')

def t(e, name):
    x = e.find(NS + name)
    return x.text.strip() if x is not None and x.text else None

_cache = {}
def model(g, a, v):
    """properties + dependencyManagement of a POM, merged with its parent chain and imported BOMs"""
    if (g, a, v) in _cache: return _cache[(g, a, v)]
    fetch([(g, a, v)])
    p = pom_path(g, a, v)
    if not os.path.exists(p): return None
    root = ET.parse(p).getroot()
    props, mgmt = {}, {}
    par = root.find(NS + 'parent')
    if par is not None:
        pm = model(t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version'))
        if pm: props.update(pm[1]); mgmt.update(pm[2])
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, '')] = (c.text or '').strip()
    props['project.version'] = v
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    dm = root.find(NS + 'dependencyManagement')
    if dm is not None and dm.find(NS + 'dependencies') is not None:
        for d in dm.find(NS + 'dependencies'):
            dg, da, dv = sub(t(d, 'groupId')), sub(t(d, 'artifactId')), sub(t(d, 'version'))
            if t(d, 'scope') == 'import':
                im = model(dg, da, dv)
                if im:
                    for k, x in im[2].items(): mgmt.setdefault(k, x)
            elif dv: mgmt[f'{dg}:{da}'] = dv
    _cache[(g, a, v)] = (root, props, mgmt, sub)
    return _cache[(g, a, v)]

def read(g, a, v):
    m = model(g, a, v)
    if not m: return 'jar', []
    root, props, mgmt, sub = m
    packaging = t(root, 'packaging') or 'jar'
    deps = []
    de = root.find(NS + 'dependencies')
    for d in (de if de is not None else []):
        scope = t(d, 'scope') or 'compile'
        if scope in ('test', 'provided', 'system', 'import') or t(d, 'optional') == 'true': continue
        dg, da, dv = sub(t(d, 'groupId')), sub(t(d, 'artifactId')), sub(t(d, 'version'))
        dv = dv or mgmt.get(f'{dg}:{da}')
        if not dv or '$' in dv: sys.stderr.write(f'WARN no version {dg}:{da} in {g}:{a}:{v}\n'); continue
        mm = re.match(r'^[\[(]([^,\])]*)', dv)
        if mm: dv = mm.group(1)
        deps.append((dg, da, dv))
    return packaging, deps

ALIGN = []
def closure(roots, forced):
    forced = dict(forced)
    for _ in range(5):
        res = resolve_once(roots, forced)
        extra = {}
        for grp in ALIGN:
            vs = [v for k, v in res if k.split(':')[0] == grp]
            if vs:
                top = max(vs, key=vkey)
                extra.update({k: top for k, v in res if k.split(':')[0] == grp and v != top and k not in forced})
        if not extra: return res
        forced.update(extra)
    return res

def resolve_once(roots, forced):
    chosen = {f'{g}:{a}': v for g, a, v in roots}
    while True:
        seen, frontier, order = {}, list(roots), []
        while frontier:
            fetch([(g, a, v) for g, a, v in frontier])
            nxt = []
            for g, a, v in frontier:
                ga = f'{g}:{a}'
                v = forced.get(ga, chosen.get(ga, v))
                if ga in seen: continue
                seen[ga] = v; order.append(ga)
                nxt += [d for d in read(g, a, v)[1] if not SKIP.match(f'{d[0]}:{d[1]}')]
                for dg, da, dv in read(g, a, v)[1]:
                    k = f'{dg}:{da}'
                    if k not in forced and (k not in chosen or vkey(dv) > vkey(chosen[k])): chosen[k] = dv
            frontier = nxt
        changed = any(chosen.get(k, v) != v for k, v in seen.items() if k not in forced)
        if not changed: return [(k, seen[k]) for k in order]

def main():
    roots, test_roots, forced = [], [], {}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].split()
        if not line: continue
        if line[0] == 'align': ALIGN.append(line[1]); continue
        if line[0] == 'force': g, a, v = line[1].split(':'); forced[f'{g}:{a}'] = v; continue
        g, a, v = line[0].split(':')
        (test_roots if 'test' in line[1:] else roots).append((g, a, v))
    main_set = closure(roots, forced)
    mk = dict(main_set)
    forced_all = dict(forced); forced_all.update(mk)   # test classpath keeps main versions
    test_set = [(k, v) for k, v in closure(roots + test_roots, forced_all) if k not in mk]
    for label, items in (('main', main_set), ('test', test_set)):
        print(f'    <!-- {label}: generated by tools/flatten_deps.py -->')
        for ga, v in sorted(items):
            g, a = ga.split(':')
            packaging, deps = read(g, a, v)
            if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, _ in deps): continue  # KMP root
            if packaging in ('pom', 'bundle'): packaging = 'jar' if packaging == 'bundle' else 'pom'
            if packaging == 'pom': continue
            typ = '' if packaging == 'jar' else f'<type>{packaging}</type>'
            scope = '<scope>test</scope>' if label == 'test' else ''
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{scope}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

main()
