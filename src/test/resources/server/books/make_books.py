#!/usr/bin/env python3
# Writes the sample books the stand-in store serves (store.seed and the download tests), each in the form the app's
# download (EbookDownloadTask) reads from the store:
#   bsrmf/   a BSRMF book: the scrolling comic of ../../bsreader/rscrl, each .bin with its first 8 bytes inverted, as the
#            BS reader finds them once the download has encrypted them (it decrypts and inverts them back)
#   epub2iv/dvc_full.bin  an EPUB2IV book: a zip holding dvc/full/book.bin, which the download unpacks into the book's
#            folder; book.bin is the small EPUB below, the form the IV engine's stand-in opens
#   book/sample.book      a BOOK (Luna) book: ../../luna/sample.book with the shop's id ("shelf", R.string.h_shop_id)
#            as its system id, as the store sells it for this shop
#   epubx/book.epubx      an EPUBX book: the small EPUB below
# The BSF sample is ../../bsreader/koma as it is. usage: python3 make_books.py
import os, struct, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))

def png(w, h, rgb):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def epub(path, title):
    with zipfile.ZipFile(path, 'w') as z:
        z.writestr(zipfile.ZipInfo('mimetype'), 'application/epub+zip')
        z.writestr('META-INF/container.xml', '<?xml version="1.0"?><container version="1.0" '
                   'xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles>'
                   '<rootfile full-path="OEBPS/book.opf" media-type="application/oebps-package+xml"/></rootfiles></container>')
        z.writestr('OEBPS/book.opf', '<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="3.0" '
                   'unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/">'
                   '<dc:identifier id="id">' + title + '</dc:identifier><dc:title>' + title + '</dc:title>'
                   '<dc:creator>Sample Author</dc:creator><dc:publisher>Sample Press</dc:publisher><dc:language>ja</dc:language>'
                   '</metadata><manifest>'
                   '<item id="a" href="a.xhtml" media-type="application/xhtml+xml"/>'
                   '<item id="b" href="b.xhtml" media-type="application/xhtml+xml"/>'
                   '<item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>'
                   '<item id="p1" href="p1.png" media-type="image/png"/><item id="p2" href="p2.png" media-type="image/png"/>'
                   '</manifest><spine><itemref idref="a"/><itemref idref="b"/></spine></package>')
        for name, head, img in (('a', 'One', 'p1.png'), ('b', 'Two', 'p2.png')):
            z.writestr('OEBPS/' + name + '.xhtml', '<?xml version="1.0"?><html xmlns="http://www.w3.org/1999/xhtml"><head>'
                       '<title>' + head + '</title></head><body><p>' + head + '</p><img src="' + img + '" alt=""/></body></html>')
        z.writestr('OEBPS/nav.xhtml', '<?xml version="1.0"?><html xmlns="http://www.w3.org/1999/xhtml" '
                   'xmlns:epub="http://www.idpf.org/2007/ops"><head><title>Contents</title></head><body>'
                   '<nav epub:type="toc"><ol><li><a href="a.xhtml">One</a></li><li><a href="b.xhtml">Two</a></li></ol></nav>'
                   '</body></html>')
        z.writestr('OEBPS/p1.png', png(60, 80, (200, 60, 60)))
        z.writestr('OEBPS/p2.png', png(60, 80, (60, 60, 200)))

def out(*parts):
    path = os.path.join(HERE, *parts)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    return path

# BSRMF
rscrl = os.path.join(HERE, '..', '..', 'bsreader', 'rscrl')
for name in sorted(os.listdir(rscrl)):
    data = bytearray(open(os.path.join(rscrl, name), 'rb').read())
    for i in range(8):
        data[i] ^= 0xFF
    open(out('bsrmf', name), 'wb').write(bytes(data))

# EPUB2IV
book = out('epub2iv', 'book.epub')
epub(book, 'IV sample')
with zipfile.ZipFile(out('epub2iv', 'dvc_full.bin'), 'w') as z:
    z.write(book, 'dvc/full/book.bin')
os.remove(book)

# BOOK: the system id field of @DOCINFO (see ../../luna/make_sample_book.py)
data = bytearray(open(os.path.join(HERE, '..', '..', 'luna', 'sample.book'), 'rb').read())
count = struct.unpack_from('>i', data, 256)[0]
for i in range(count):
    name, offset, size = struct.unpack_from('>32sii', data, 256 + 4 + 40 * i)
    if name.rstrip(b'\0') == b'@DOCINFO':
        at = offset + 164 + 560 + 512 + 128
        data[at:at + 8] = b'shelf'.ljust(8, b'\0')
open(out('book', 'sample.book'), 'wb').write(bytes(data))

# EPUBX
epub(out('epubx', 'book.epubx'), 'EPUBX sample')
