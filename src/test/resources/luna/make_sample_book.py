#!/usr/bin/env python3
# Writes sample.book, the small .book test title of the Luna viewer tests, in the layout that
# LegacyDotBook reads: a 256-byte FileHeader ("TTTz"), a block directory at headerSize (count,
# then 32-byte name, offset, size per block; big-endian), and the blocks @DOCINFO (XDefaultRec
# 164 bytes, TVPropRec 560 bytes, 736 bytes of strings with systemid = the shop ID) and
# @BASETEXT (T-Time text in Windows-31J, not scrambled).
import struct, os
para = "吾輩は猫である。名前はまだ無い。どこで生れたかとんと見当がつかぬ。何でも薄暗いじめじめした所でニャーニャー泣いていた事だけは記憶している。"
text = ("<html>\r\n<head>\r\n<t-time version=\"1.0\">\r\n<title>テスト</title>\r\n</head>\r\n<body>\r\n"
        "<h1>第一章　はじまり</h1>\r\n"
        "<p>続きは<a href=\"#ch2\">第二章</a>へ。外へは<a href=\"http://127.0.0.1/\">リンク</a>。</p>\r\n"
        "<p>" + para * 4 + "</p>\r\n"
        "<h1><a name=\"ch2\"></a>第二章　つづき</h1>\r\n<p>" + para * 4 + "猫の目&amp;耳。</p>\r\n"
        "</body>\r\n</html>\r\n").encode("cp932")
docinfo = bytearray(164 + 560 + 736)
struct.pack_into(">h", docinfo, 164 + 32, 0)            # TVPropRec.stroke: 0 horizontal
docinfo[164 + 560 + 512 + 128:164 + 560 + 512 + 128 + 4] = b"S001"   # systemid
blocks = [("@DOCINFO", bytes(docinfo)), ("@BASETEXT", text)]
dir_size = 4 + 40 * len(blocks)
offset = 256 + dir_size
directory = struct.pack(">i", len(blocks))
data = b""
for name, body in blocks:
    directory += name.encode("cp932").ljust(32, b"\0") + struct.pack(">ii", offset + len(data), len(body))
    data += body
total = 256 + len(directory) + len(data)
header = bytes(96) + bytes(120) + struct.pack(">6i", 0, 0, 0, 0, 0, 1) + b"TTTz" + struct.pack(">3i", total, 0, 256)
assert len(header) == 256
out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "sample.book")
open(out, "wb").write(header + directory + data)
