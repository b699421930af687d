# Writes the small BS test books of src/test/resources/bsreader (koma: comic panels, rscrl: scrolling comic,
# bunko: text novel) from the layouts the reader parses (BSFace, BSProg, BSKoma, BSRScrl, BSBunko).
# usage: python3 mkbook.py src/test/resources/bsreader
import struct, zlib, os, sys
OUT=sys.argv[1]
def png(w,h,rgb):
    raw=b''.join(b'\x00'+bytes(rgb)*w for _ in range(h))
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    return b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',w,h,8,2,0,0,0))+chunk(b'IDAT',zlib.compress(raw,9))+chunk(b'IEND',b'')
def i32(v): return struct.pack('<i',v)
def i16(v): return struct.pack('<h',v)
def u16(v): return struct.pack('<H',v)

def face(major, minor, attr, file_max, toc, bin_size, bunko=None):
    # 0..63 header; 64..127 block pointers ([0] points there: +16 jump table, +36 text novel table);
    # 128..143 terminal info block
    b=bytearray(128)
    struct.pack_into('<i',b,0,64)
    b[4]=major; b[5]=minor; b[6]=0; b[7]=0            # byte 6 != 0xFF: not obfuscated
    struct.pack_into('<i',b,8,attr)
    struct.pack_into('<h',b,12,file_max)
    struct.pack_into('<hh',b,44,128,16)                # terminal info block: count, size, clip w/h, safety w/h
    b+=i32(file_max)+i32(bin_size)+i16(240)+i16(240)+i16(240)+i16(240)
    if bunko:
        struct.pack_into('<i',b,64+36,len(b))
        b+=bunko(len(b))
    if toc:
        tbl_off=len(b)
        n=len(toc)
        entries=b''; offs=[]
        base=4+4*n+4
        for page,koma,title in toc:
            offs.append(base+len(entries))
            s=title.encode('ascii')
            entries+=i16(page)+i16(koma)+i16(len(s))+i16(2)+s
            while len(entries)%4: entries+=b'\0'
        item_len=base+len(entries)
        tbl=i16(n)+b'\0\0'+b''.join(i32(o) for o in offs)+i32(item_len)+entries
        struct.pack_into('<i',b,64+16,tbl_off)
        b+=tbl
    return bytes(b)

def koma_book(d):
    os.makedirs(d,exist_ok=True)
    colors=[(200,60,60),(60,160,60),(60,60,200)]
    pages=[]
    for i,c in enumerate(colors):
        img=png(240,240,c)
        pages.append(i32(len(img))+img)                # one section: the sheet image (1x1 split)
        open(os.path.join(d,'k%04d.bin'%i),'wb').write(pages[-1])
    # prog.bin 2.0: [2] url table offset, [6+2n] koma record offsets; koma record 10 bytes + 12-byte steps
    n=len(colors); head=6+2*n
    recs=b''; offs=[]
    for i in range(n):
        offs.append(head+len(recs))
        steps=2 if i==0 else 1
        rec=bytes([0, 0,0,0, 0x11, steps, 0, 0, 0, 0])  # flag, background rgb, 1x1 sheets, steps, balloons, trans no/time, pad
        for s in range(steps):
            rec+=i16(0)+i16(0)+bytes([0,0,0,0, 0,0,0,0])  # key position, flag, balloon, event, scroll time, sound no/flag, event no/param
        recs+=rec
    url_off=head+len(recs)
    prog=u16(0)+i32(url_off)+b''.join(u16(o) for o in offs)+recs+i32(url_off+8)+i32(url_off+8)
    open(os.path.join(d,'prog.bin'),'wb').write(prog)
    toc=[(0,0,'Chapter 1'),(2,2,'Chapter 2')]
    open(os.path.join(d,'face.bin'),'wb').write(face(2,0,0x20,n,toc,sum(len(p) for p in pages)))

def bunko_book(d):
    os.makedirs(d,exist_ok=True)
    pages=[]
    for i in range(3):
        # swap flag 0, background rgb, no image, no safety images, no lines, no links, no strings
        page=bytes([0,0, 0xFF,0xFF,0xFF, 0, 0, 0]) + bytes([0,0]) + bytes([0,0,0,0])
        pages.append(page)
        open(os.path.join(d,'k%04d.bin'%i),'wb').write(page)
    def table(base):
        # offset table: [0] info block, [4] character table; info block +4 illustration count
        info=i32(0)+i32(0)
        ctbl_stream=bytes([0])+bytes([0,0])            # no glyph images, no characters (big-endian word count)
        ctbl=i32(len(ctbl_stream))+ctbl_stream
        offtbl_len=12
        return i32(offtbl_len)+i32(offtbl_len+len(info))+i32(0)+info+ctbl
    toc=[(0,0,'Chapter 1'),(2,0,'Chapter 2')]
    open(os.path.join(d,'face.bin'),'wb').write(face(3,0,0x2000,3,toc,sum(len(p) for p in pages),table))

def png2(w,h,top,bottom):
    raw=b''.join(b'\x00'+bytes(top if y<h//2 else bottom)*w for y in range(h))
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    return b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',w,h,8,2,0,0,0))+chunk(b'IDAT',zlib.compress(raw,9))+chunk(b'IEND',b'')

def rscrl_page(colors):
    W,H=240,480
    img=png2(W,H,*colors)
    b=bytearray(140)
    struct.pack_into('<i',b,0,32)                       # story table
    b[24:27]=bytes([0x20,0x20,0x20])                    # background colour
    E=48
    struct.pack_into('<iii',b,32,0,E-4,100)             # story table: -, event head - 4, plane table
    struct.pack_into('<iiiiii',b,E,0,0,32,0,0,0)        # event head: +8 frame list (from E), no click/inside events
    struct.pack_into('<i',b,80,2)                       # two frames: top and bottom half
    struct.pack_into('<hhhh',b,84,0,0,W,H//2)
    struct.pack_into('<hhhh',b,92,0,H//2,W,H//2)
    struct.pack_into('<ii',b,100,1,108)                 # one plane
    struct.pack_into('<hhhhhhH',b,112,0,0,W,H,W,H,0)    # plane rect, block size, attribute
    struct.pack_into('<iii',b,126,0,140,140+len(img))   # block image offsets: no shared head, one block
    return bytes(b)+img

def rscrl_book(d):
    os.makedirs(d,exist_ok=True)
    pages=[rscrl_page(((200,60,60),(60,160,60))), rscrl_page(((60,60,200),(200,200,60)))]
    for i,p in enumerate(pages):
        open(os.path.join(d,'page%03d.bin'%i),'wb').write(p)
    open(os.path.join(d,'face.bin'),'wb').write(face(3,0,0x100,len(pages),None,sum(len(p) for p in pages)))

koma_book(os.path.join(OUT,'koma'))
rscrl_book(os.path.join(OUT,'rscrl'))
bunko_book(os.path.join(OUT,'bunko'))
