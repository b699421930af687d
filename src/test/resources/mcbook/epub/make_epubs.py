#!/usr/bin/env python3
# Writes two EPUBs a user might import (copy into the app's epub/ folder, then 設定 -> EPUB import): each of two
# chapters with a table of contents, a footnote and a link from chapter 1 to chapter 2, and its title, author and
# publisher. usage: python3 make_epubs.py
import os, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
XHTML = '<?xml version="1.0" encoding="UTF-8"?><html xmlns="http://www.w3.org/1999/xhtml" xmlns:epub="http://www.idpf.org/2007/ops">'

def epub(name, title, author, publisher, line):
    lines = ''.join('<p>' + line + '</p>' for _ in range(6))
    with zipfile.ZipFile(os.path.join(HERE, name), 'w') as z:
        z.writestr(zipfile.ZipInfo('mimetype'), 'application/epub+zip')
        z.writestr('META-INF/container.xml', '<?xml version="1.0"?><container version="1.0" '
                   'xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles>'
                   '<rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>')
        z.writestr('OEBPS/content.opf', '<?xml version="1.0" encoding="UTF-8"?><package xmlns="http://www.idpf.org/2007/opf" '
                   'version="3.0" unique-identifier="uid"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">'
                   '<dc:identifier id="uid">urn:test:' + name + '</dc:identifier><dc:title>' + title + '</dc:title>'
                   '<dc:creator>' + author + '</dc:creator><dc:publisher>' + publisher + '</dc:publisher>'
                   '<dc:language>ja</dc:language></metadata><manifest>'
                   '<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>'
                   '<item id="c1" href="ch1.xhtml" media-type="application/xhtml+xml"/>'
                   '<item id="c2" href="ch2.xhtml" media-type="application/xhtml+xml"/></manifest>'
                   '<spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>')
        z.writestr('OEBPS/nav.xhtml', XHTML + '<head><title>目次</title></head><body><nav epub:type="toc"><ol>'
                   '<li><a href="ch1.xhtml#h1">第一章</a></li><li><a href="ch2.xhtml#h2">第二章</a></li></ol></nav></body></html>')
        z.writestr('OEBPS/ch1.xhtml', XHTML + '<head><title>第一章</title></head><body><h1 id="h1">第一章</h1>'
                   '<p>注のある文<a epub:type="noteref" href="#n1">※1</a>です。<a href="ch2.xhtml#h2">第二章へ</a></p>' + lines
                   + '<aside epub:type="footnote" id="n1"><p>これは注です。</p></aside></body></html>')
        z.writestr('OEBPS/ch2.xhtml', XHTML + '<head><title>第二章</title></head><body><h1 id="h2">第二章</h1>'
                   '<p>第二章の本文です。</p>' + lines + '</body></html>')

epub('neko.epub', '猫の日記', '夏目花子', '青空書房', '吾輩は猫である。名前はまだ無い。どこで生れたかとんと見当がつかぬ。')
epub('kaze.epub', '風の便り', '山田太郎', '海辺社', '風が吹いている。空は高く青い。遠くで鳥が鳴いている。')
