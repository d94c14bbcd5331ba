#!/usr/bin/env python3
"""Writes a placeholder PNG: one solid shape. Usage: scripts/png.py out.png width height RRGGBB [rect|circle]"""
import sys, zlib, struct
def png(path, w, h, rgb, shape='rect'):
    rows = b''
    for y in range(h):
        row = b'\x00'
        for x in range(w):
            inside = True
            if shape == 'circle':
                inside = (x - w/2 + .5)**2 + (y - h/2 + .5)**2 <= (w/2)**2
            row += bytes(rgb) + (b'\xff' if inside else b'\x00')
        rows += row
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)
if __name__ == '__main__':
    a = sys.argv
    png(a[1], int(a[2]), int(a[3]), bytes.fromhex(a[4]), a[5] if len(a) > 5 else 'rect')
