#!/usr/bin/env python3
"""Writes a first-draft layout for a screen: the views its Java looks up (R.id, of the type it casts to)
and one clickable view per public void X(View) handler (android:onClick="X", android:tag="X").
Usage: scripts/gen_layout.py Activity.java [layout_name]   (prints the XML; review it before use)."""
import re, sys

PKG = 'com.cyrelio.a8yourfavoriterestaurantsmanager'
src = open(sys.argv[1], encoding='utf-8').read()
imports = dict((m.group(2), m.group(1) + '.' + m.group(2))
               for m in re.finditer(r'import\s+([\w.]+)\.(\w+);', src))

def xml_tag(t):
    t = t.split('<')[0]
    if t.startswith('View') and t != 'ViewPager' and t in ('View', 'ViewGroup'):
        return 'LinearLayout' if t == 'ViewGroup' else 'View'
    full = imports.get(t, t)
    if full.startswith('android.widget.') or full.startswith('android.webkit.') or full.startswith('android.view.'):
        return t
    if '.' not in full:
        return PKG + '.' + t if re.search(r'\b' + t + r'\b', open(sys.argv[1]).read()) and t[0].isupper() \
            and t not in ('TextView', 'EditText', 'ImageView', 'Button', 'WebView', 'Spinner') else t
    return full

views = {}   # id -> type
var_of = {}  # var -> id
decl = dict((m.group(2), m.group(1)) for m in re.finditer(r'\b([A-Z]\w*(?:<[^>]*>)?)\s+(\w+)\s*[;=,)]', src))
for m in re.finditer(r'(?:(\w+)\s*=\s*)?(?:\(\s*\(?\s*([A-Z][\w.]*)\s*\)\s*)?(?:\w+\.)?findViewById\s*\(\s*R\.id\.(\w+)\s*\)', src):
    var, cast, rid = m.group(1), m.group(2), m.group(3)
    t = cast or (decl.get(var) if var else None) or 'View'
    if t in ('View',) and rid in views:
        continue
    views[rid] = t.split('.')[-1]
    if var:
        var_of[var] = rid
handlers = [h for h in re.findall(r'public\s+void\s+(\w+)\s*\(\s*(?:final\s+)?View\s+\w+\s*\)', src) if h != 'onClick']
bind = {}
for h in handlers:
    body = re.split(r'\n\s*(?:public|private|protected)\s', src[src.index('void ' + h):], 1)[0]
    m = re.search(r'(\w+)\.set(?:Enabled|Clickable)\(false\)', body)
    if m and m.group(1) in var_of and views[var_of[m.group(1)]] in ('ImageView', 'Button', 'TextView'):
        bind.setdefault(var_of[m.group(1)], h)

out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<ScrollView xmlns:android="http://schemas.android.com/apk/res/android"',
       '    android:layout_width="match_parent" android:layout_height="match_parent">',
       '    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content"',
       '        android:orientation="vertical">']
for rid, t in views.items():
    tag = xml_tag(t)
    extra = ''
    if tag in ('ImageView', 'ImageButton'):
        extra = ' android:src="@drawable/boton"'
    if rid in bind:
        extra += ' android:onClick="%s" android:tag="%s"' % (bind[rid], bind[rid])
    h = 'match_parent' if tag == 'WebView' else 'wrap_content'
    out.append('        <%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="%s"%s/>'
               % (tag, rid, h, extra))
for h in handlers:
    if h not in bind.values():
        out.append('        <Button android:layout_width="match_parent" android:layout_height="wrap_content"'
                   ' android:text="%s" android:onClick="%s" android:tag="%s"/>' % (h, h, h))
out += ['    </LinearLayout>', '</ScrollView>']
print('\n'.join(out))
