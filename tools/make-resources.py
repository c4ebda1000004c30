#!/usr/bin/env python3
"""Writes every placeholder and data file under src/main/resources (archives /r0../r15 are folders).

Art is blank: one flat colour at the size and frame grid the code needs. Sound is silent but valid.
Data files follow the byte layout that the game's readers read. The output is committed; neither the
build nor CI runs this script.
"""
import os, struct, zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def put(archive, name, data):
    folder = os.path.join(ROOT, archive.strip("/"))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, name), "wb") as f:
        f.write(data)


# ---- art and sound --------------------------------------------------------------------------

def chunk(tag, data):
    return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data) & 0xffffffff)


def png(w, h, rgb):
    """A truecolour PNG of one flat colour."""
    rows = (b"\0" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def sprite(w, h, anims=1, items=1, cells=1, rows=1, cols=1, anchor="c", unique=False):
    """The layout app.core.SpriteData reads: one rect per grid cell of the image; cell i draws rect
    i % rects and has 1 module, 2 collision rects and 1 reference point; animation items cycle over
    the cells, or with unique item j of animation a is cell a * items + j; every orientation is 0."""
    cells = anims * items if unique else cells
    cw, ch = w // cols, h // rows
    x0 = 0 if anchor == "t" else -(cw // 2)
    y0 = {"b": -ch, "t": 0, "T": 0}.get(anchor, -(ch // 2))
    ints = lambda *v: struct.pack(">%di" % len(v), *v)
    out = [struct.pack(">IBB", 0x53505258, 33, 1), ints(rows * cols)]
    out += [ints(c * cw, r * ch, cw, ch) for r in range(rows) for c in range(cols)]
    out.append(ints(cells))
    for i in range(cells):
        out.append(ints(1, 2, 1, y0, y0 + ch, x0, x0 + cw, i % (rows * cols), x0, y0, 0)
                   + ints(x0, y0, cw, ch) * 2 + ints(0, y0 + ch // 2))
    out.append(ints(anims))
    out += [struct.pack(">iBi", items, 0, 0) + ints(*[(a * items + j) % cells for j in range(items)])
            for a in range(anims)]
    return b"".join(out)


MIDI = (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
        + b"MTrk" + struct.pack(">I", 11) + b"\x00\xff\x51\x03\x07\xa1\x20\x00\xff\x2f\x00")
WAV = (b"RIFF" + struct.pack("<I", 36 + 800) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
       + b"data" + struct.pack("<I", 800) + b"\x80" * 800)

# One line an entry: name WxH, then options: aN animations, iN items each, cN cells, gRxC image
# grid, anchor b (bottom centre), t (top left) or T (top centre), u = a cell of its own for each
# item (cell id = animation * items + item), s = sprite with defaults, - = sprite only (no png). An entry with any sprite option also gets name.sprite.
# e20, the darts of boss 3's rows (BulletEmitter.spawnLine), is 2 px wide: the turret's rows,
# every 45 px from 0 and from 30 in turn, leave the player's 20 px body room between them (x 12
# to 18 past each 45); a dart lasts 4 frames (one play), gone before the next row.
ART = {
    "r0": """gameLogo 160x60|yes 40x20|no 40x20|yesorno 120x16|line 8x4|bg 240x320|logo51 40x40|logo52 40x40
        |last 240x320|gf 64x64 a3 c31|""" + "|".join("logo%d 40x40" % i for i in range(6)),
    "r1": """button 40x100 c5 g5x1|sound 120x20|openSound 120x20|openSoundGood 120x20|cover 240x320
        |gameLogo 160x60|mainMenu 100x240|menuItemBorder 120x34 T|board 224x280 s|nums 104x10|smallArrow 8x8 s
        |bigArrow 16x16 a2|help 80x20|about 80x20|option 80x20|optionText 60x40|optionSymbol1 60x16 a6
        |optionSymbol2 40x16 a4|arrow 16x16""",
    "r10": """bigNum 160x20 c10 g1x10 t|middleNum 120x16 c10 g1x10 t|smallNum 80x10 c10 g1x10 t|boo 32x16 s
        |feather 8x8 a4 i4|firefly 4x4 a3 i4|blister 8x8 a4 i4|e20 2x16 i4|""" + "|".join(
        "e%d 32x32 i12" % k for k in range(1, 49) if k not in (16, 20, 22, 23) and not 33 <= k <= 40),
    "r11": "|".join("p%d 24x24 a16 i12" % k for k in range(1, 9)),
    "r12": """anyKeyContinue 120x16|loadImage 200x12|menuArrow 16x16 a2|mapArrow 16x16 a2|continue 120x40
        |ping 80x40|sheepHead 32x32 a8|xulicao 60x10 s|boss1UI 120x16 a4 c14|boss2UI 120x16 a4 c14
        |boss3UI 120x16 a4 c14|headMode 32x32 a8|uiWeapon 96x16|uiBorder 240x40|energyTrough 16x16 a128
        |mustKill 32x16 a8|uiHp 16x16 a8|m_leftKey 20x20|m_rightKey 20x20|m_point 8x8|sevn 20x20
        |weaponKuoHao 24x24|g 12x12|uiScoreNums 80x10|comma 4x10|score 96x10|useWeapon 32x32 a3
        |jiaoCheng 200x100 s|0 24x24 a2|3 24x24 a2|7 24x24 a2|9 24x24 a2|countBg3 240x320
        |countGrade 48x48 a8|killEnemyIcon 24x24|scoreIcon 24x24|reliveIcon 24x24|integralTrough 120x12
        |countNums 80x12|killEnemys 60x16|scores 60x16|relives 60x16|again 60x20|next 60x20
        |pickCircle 24x24 a2|countArrow 16x16 s|countHintBoard 120x40 a3|playAgain 80x20|nextLevel 80x20
        |colCoordinate 24x24 a2|pickColBoard 120x40 s|colPointBoard 120x40 a3|road 16x16 s
        |honeycombHP 32x8 a8 i4|honeycombDaoJiShi 32x8 a8 i4|pNum 80x10|doorHint 32x32 a52 c89
        |doorHintNums 80x10|cannonShootArrow 32x32 a3|cannonRotateArrow 32x32 a8|price 80x10|propsIcon 32x32
        |iconCircle 40x40|selectCricle 40x40 s|star 16x16 s|dlgBorder 240x80 a6 c13|name 60x20 a8|""" + "|".join(
        "%s 32x32 a2|%sDescribe 160x40" % (n, n) for n in
        ("bigRegain", "nvShen", "qianLiYaoJi", "shenYuanGuoShi", "shenYuanJingHua", "weiLiang")),
    "r14": "|".join("shot%d 16x16 a16 i12" % k for k in (1, 3, 4, 5, 6, 7, 8, 9, 10)),
    "r15": "tree 240x320|water 240x320|sky 240x320",
    "r6": "player1 24x40 a36 i4 b u|player2 24x40 a36 i4 b u",
    "r7": "|".join("emy%d 32x32 a16 i8 b u" % k for k in range(1, 12)),
    "r8": "|".join("boss%s 64x64 a16 i%d b u%s" % k for k in (("1", 8, ""), ("2", 16, ""), ("3", 8, ""),
                                                              ("3_1", 8, " -"), ("3_2", 8, " -"))),
    "r9": "|".join("t%d 32x32 a16 i12 c16 b" % k for k in range(1, 21)),
}
COLOUR = {"r0": (40, 40, 80), "r1": (60, 60, 120), "r10": (200, 200, 60), "r11": (220, 160, 40),
          "r12": (60, 120, 160), "r14": (240, 80, 40), "r15": (20, 60, 20), "r6": (40, 80, 220),
          "r7": (200, 40, 40), "r8": (160, 30, 120), "r9": (120, 90, 60)}


def write_art():
    for archive, table in ART.items():
        for entry in table.split("|"):
            name, size, *opts = entry.split()
            w, h = map(int, size.split("x"))
            if "-" not in opts:
                put(archive, name + ".png", png(w, h, COLOUR[archive]))
            if not opts:
                continue
            kw = {"a": "anims", "i": "items", "c": "cells"}
            args = dict((kw[o[0]], int(o[1:])) for o in opts if o[0] in kw)
            for o in opts:
                if o[0] == "g":
                    args["rows"], args["cols"] = map(int, o[1:].split("x"))
                elif o in ("b", "t", "T"):
                    args["anchor"] = o
                elif o == "u":
                    args["unique"] = True
            put(archive, name + ".sprite", sprite(w, h, **args))
    put("r0", "sound.mid", MIDI)
    for name in ("menu", "s1", "s2", "s3", "boss", "die", "dizi"):
        put("r4", name + ".mid", MIDI)
    for name in ("xiaohou", "dahou", "quanda", "huandaoju", "jinbi", "shuaguai", "kaimen", "guanmen"):
        put("r4", name + ".wav", WAV)
    put("device", "normal.png", png(240, 320, (0, 0, 0)))   # the emulator's 240x320 device face


# ---- data tables (/r5) ----------------------------------------------------------------------

def pack(fmt, values):
    """One record: h short, i int, ? boolean, H short array after its short count, A short array
    whose count was written before it (by another field)."""
    assert len(fmt) == len(values)
    out = b""
    for c, v in zip(fmt, values):
        if c in "hi?":
            out += struct.pack(">" + c, v)
        else:
            if c == "H":
                out += struct.pack(">h", len(v))
            out += struct.pack(">%dh" % len(v), *v)
    return out


def table(fmt, rows):
    """A short count, then the records."""
    return struct.pack(">h", len(rows)) + b"".join(pack(fmt, r) for r in rows)


def write_tables():
    # system.std (GameData.readUnitFlags): ignored short, then the bytes sideLeft (gravity),
    # stepUnit, moveSpeed (fall speed limit), dirSide (push-back speed).
    put("/r5", "system.std", struct.pack(">hbbbb", 0, 2, 1, 12, 2))

    # playerType.std (MonsterDef): form 1 and form 2; combo arrays of 6. Hit frames are player art
    # cell ids (getFrameIndex): the second cell of the attack's animation a is 4 * a + 1 (the
    # animation tables of BattleUnit.useEasyTable/useHardTable).
    def form(attack_percent, combo_length, hits, crouch_hit):
        return ([10, 1, 6, 30, 20, 10,                       # health, style, power, drain, charge, stun
                 3, 6, 8, 6, 2,                              # walk, run, dash, roll, step speeds
                 4, 14, 6, 10, 1, 1, 6, 8,                   # jumps, drifts, bounces
                 combo_length, hits, [2, 2, 3, 3, 4, 5], [5, 5, 10, 5, 5, 10]]
                + [crouch_hit, 2, 5, 81, 2, 5, 33, 2, 5, 1, 3, 10]   # crouch, air, roll, dive attacks
                + [attack_percent, 10, 8,                    # attack %, blast damage and push
                   20, -30, 20, -15, 1, 20, -30, 1,          # fire offsets and frames
                   40, 24, 20, 40, 60, 40, 30])              # heights, body, reach, invincibility
    put("/r5", "playerType.std", table("h" * 20 + "HHH" + "h" * 30, [form(100, 3, [41, 45, 49, 81, 33, 49], 125),
                                                                      form(150, 5, [41, 45, 49, 125, 129, 133], 117)]))

    # bossType.std: four tables. Art slots: hero 1, cannon 2, guard and turret (boss 3's two
    # stages) 3. Weapons cycled by the boss 3 stages: shiTou and yuQiang thrown left (6, 7): they
    # fire facing 3 (notifyMove), so the shots fly at the player in front of them. The frames the
    # bosses act on (cannon timedWaveFrame/areaWaveFrame, turret and guard slamFrame/fireFrame) are art
    # cell ids (getFrameIndex), items * a + item in animation a: idle (action 1) 4 or 1, attack (11)
    # 5. The cannon's area wave (10 rows, interval areaInterval - 2) and areaWaveCount ends must fit in one play of
    # its attack, as areaWaveFrame starts a new wave: boss2 has 16 items. The hero's bullets (32 px, e17)
    # lie 240 px apart, a second row halfway: the gaps between are where its dash is dodged. The
    # cannon's idle shot takes 1 and pushes 10 (timedDamage, timedPush), so the player blinks after a hit and
    # the idle, which repeats while its shot hits (charging), ends.
    hero = [1, 1, 10, 2, 240, 240, 30, 10, 1, 10, 1, 10, 0, 50, 0, 20, 2, list(range(12))]
    cannon = [1, 2, 0, 50, 3, 1, 10, 4, 10, 3, 0, 66, 4, 82, 3, 30, 10, 60, -30, list(range(11))]
    turret = [1, 3, 0, 60, 30, list(range(9)), 11, 3, 42, 2, [6, 7], -40, -30]
    guard = [1, 3, 0, 50, list(range(9)), 11, 3, 42, 2, [6, 7], -40, -30]
    put("/r5", "bossType.std", table("h" * 17 + "H", [hero]) + table("h" * 19 + "H", [cannon])
        + table("hhhhhHhhhhAhh", [turret]) + table("hhhhHhhhhAhh", [guard]))

    # enemyType.std (DropDef): 1 walker, 2 hopper, 3 flyer, 4 the goddess (DropDef.shenNvHash);
    # art emy1..emy4; 12 animations each.
    put("/r5", "enemyType.std", table("h" * 11 + "H", [
        [t, kind, t, t, 0, 1, 4, 1, 10, -20, 0, list(range(12))] for t, kind in ((1, 1), (2, 2), (3, 3), (4, 1))]))

    # enemyData.std (UnitDef): one per enemy type; the hopper throws shiTou (weapon 3); death drops
    # roll package 1.
    def unit(uid, hp, solid, melee, cast, chase, patrol, weapon, drop):
        return [uid, uid, hp, solid, melee, cast, chase, patrol, [weapon] * 4,
                30, 60, 5, 10, 48, 0, 40, 30, 30, 80, 12, False, False, False, 0, 0, drop]
    put("/r5", "enemyData.std", table("hhh???hhH" + "h" * 11 + "???hhh", [
        unit(1, 30, True, True, False, 2, 1, 0, 1),
        unit(2, 20, True, False, True, 0, 0, 3, 1),
        unit(3, 20, True, True, False, 2, 0, 0, 1),
        unit(4, 100, False, False, False, 0, 0, 0, 0)]))

    # enemyGroup.std (LayerData): id, count, enemy data ids, ticks between spawns.
    put("/r5", "enemyGroup.std", table("hhAh", [[1, 2, [1, 1], 30], [2, 2, [2, 3], 30], [3, 1, [4], 0]]))

    # enemyFactory.std (SpriteSheet): id, count, group ids, repeat kind, replay entry, release
    # kind, count, spawn tiles x, y.
    put("/r5", "enemyFactory.std", table("hhAhhhhAA", [
        [1, 2, [1, 2], 2, 1, 1, 0, [], []],
        [2, 1, [1], 3, 1, 2, 2, [5, 10], [8, 8]],
        [3, 1, [3], 3, 1, 2, 0, [], []]]))

    # propType.std (PlayerStats): int id, sprite p1..p8 (0 none), state, level, body frame,
    # animation offset, count, money, health (level 3), power (levels 5, 7), revive health.
    # Pickup.applyEffect and the shop's checks agree: level 3 heals, 5 and 7 give power.
    def prop(pid, spr, state, level, count=0, money=0, attack=0, defense=0, value=0, anim=0):
        return [pid, spr, state, level, 0, anim, count, money, attack, defense, value]
    put("/r5", "propType.std", table("i" + "h" * 10, [
        prop(1, 1, 1, 1, count=10, money=10),                       # jinBi
        prop(2, 2, 0, 6), prop(3, 3, 0, 6), prop(4, 4, 0, 6),       # shiTou, yuQiang, riShi
        prop(5, 5, 0, 2), prop(6, 6, 0, 2), prop(7, 7, 0, 2),       # the three souls
        prop(8, 8, 0, 3, attack=1),                                 # guoShi
        prop(11, 0, 0, 3, attack=1), prop(12, 0, 0, 3, attack=3),  # hp1, hp2
        prop(13, 8, 0, 5, defense=1, anim=1),                       # qianLiYao (p8 art, own animation)
        prop(14, 0, 0, 7, defense=2), prop(15, 0, 0, 7, defense=4),  # shenYuanGuoShi, -JingHua
        prop(16, 8, 0, 4, value=5, anim=2)]))                       # nvShenJuanGu

    # package.std (WeightedTable): int id, roll total, then (int prop id, short weight) pairs.
    # 1: enemies (jinBi or guoShi, else nothing); 2..4: one soul each, dropped by a boss.
    def package(pid, total, entries):
        return struct.pack(">ihh", pid, total, len(entries)) + b"".join(struct.pack(">ih", *e) for e in entries)
    put("/r5", "package.std", struct.pack(">h", 4) + package(1, 100, [(1, 40), (8, 10)])
        + package(2, 1, [(5, 1)]) + package(3, 1, [(6, 1)]) + package(4, 1, [(7, 1)]))

    # shotType.std (SkillConfig): id, sprite and style (/r14 shot1, shot3..10), extra damage, body
    # frame, one animation per projectile state. Ids 1..6 the plain shots, 7..12 the charged ones.
    art = [1, 3, 4, 5, 6, 7, 8, 8, 9, 9, 10, 10]
    put("/r5", "shotType.std", table("hhhhhH", [
        [i + 1, art[i], art[i], 0 if i < 6 else 2, 0, [0, 1, 2]] for i in range(12)]))

    # weaponType.std (SaveSlot): id, shot type, damage, shots per volley, angles, volleys (-1 no
    # limit), trajectory kind, speed, acceleration, HUD key, speed limit (-1 none), push, two bar
    # flags, bar mask, bar weapon. 1 quanTou, 2 riShi, 3 shiTou, 4 yuQiang, 5 diZi; 6 and 7 the boss's
    # shiTou and yuQiang, at 180 degrees.
    def weapon(wid, shot, damage, angles, volleys, kind, speed, accel):
        return [wid, shot, damage, len(angles), angles, volleys, kind, speed, accel, wid, -1, 0, 0, 0, [0], 0]
    put("/r5", "weaponType.std", table("hhhhAhhhhhhhhhHh", [
        weapon(1, 0, 0, [], -1, 0, 0, 0),
        weapon(2, 3, 3, [0], -1, 2, 8, 0),
        weapon(3, 1, 2, [0], 10, 1, 6, 1),
        weapon(4, 5, 4, [0], 10, 2, 10, 0),
        weapon(5, 0, 0, [], -1, 0, 0, 0),
        weapon(6, 1, 2, [180], 10, 1, 6, 1),
        weapon(7, 5, 4, [180], 10, 2, 10, 0)]))

    # dataDeploy.std is loaded but never read: an empty table.
    put("/r5", "dataDeploy.std", struct.pack(">h", 0))


# ---- levels -----------------------------------------------------------------------------------

# Positions are 16 px tiles unless noted. The player enters every stage by door 1 (.gdf door id 1,
# or ItemActor entry 1 from the stage before).

def utf(s):
    b = s.encode("utf-8")
    return struct.pack(">H", len(b)) + b


def opt(name):
    """An optional name in the .gdf: short 1 then the UTF name, or short 0."""
    return struct.pack(">h", 1) + utf(name) if name else struct.pack(">h", 0)


GROUND, LEDGE = 0x108, 0x20c        # tile 1 with collision flag 1, tile 2 with flag 5 (stored +7)


def tile_map(w, h, rects):
    """TileLayer.loadTiles: ints H, W, 1 layer, then H x W shorts row by row (tile << 8 | flag)."""
    rows = [[0] * w for _ in range(h)]
    for x0, y0, x1, y1, v in rects:
        for y in range(y0, y1 + 1):
            rows[y][x0:x1 + 1] = [v] * (x1 + 1 - x0)
    return struct.pack(">iii", h, w, 1) + b"".join(struct.pack(">%dh" % w, *r) for r in rows)


# The 47 object lists of Game.readAllLists, in order (a triple is three lists).
LISTS = ("door teleport cutscene timer trigger toggler item patrol idle idle2 idle3 back back2 back3 prop "
         "actionPanel dialog grid shop shop2 shop3 countdown selector guard timerTask switch menuPanel mover "
         "paired messageActor enemy ladder flood layer layer2 layer3 showTask chase step scroll scroll2 "
         "scroll3 wait lever doorTrigger message gauge").split()


def actor(lst, kind, aid, spr, points, extra=b"", start=0, backward=False):
    """(list, sprite id, record): type id, then Actor.load (id, sprite t<spr> or 0, first animation 1,
    not fixed, delay 0 (stored +1), mirrored so it is kept, alpha 100 %, hidden2, active, persistent,
    visible, tile points, start index, backward: a path from point 0 needs it), then the type's own fields."""
    rec = struct.pack(">hhhh?h?h????", kind, aid, spr, 1, False, 0, True, 100, False, True, False, True)
    rec += struct.pack(">h", len(points)) + b"".join(struct.pack(">hhh", 2, x, y) for x, y in points)
    return LISTS.index(lst), spr, rec + struct.pack(">h?", start, backward) + extra


def zone(aid, x0, y0, x1, y1, trigger):     # TriggerActor: fires the trigger when the player walks in
    return actor("trigger", 12, aid, 0, [(x0, y0), (x1, y1)], struct.pack(">h", trigger))


def exit_to(x, world, stage):               # door with hint (ShowTask, coins = ItemActor id 1) and target
    return [actor("showTask", 41, 1, 8, [(x, 17)], struct.pack(">bihh", 0, 0, 0, 1)),
            actor("item", 14, 1, 0, [(x, 17)], struct.pack(">hhh", world, stage, 1))]


def scene(triggers, actors):
    """Game.load: triggers (id, uses, [(type, value, flag)]), no camera settings, door 1 (type 1, pixel
    x 56 and y 287 in endX and startY: tile 3, feet one pixel over the floor as after a landing; facing
    4 in flags; no event trigger in startX), no paths, no minimap, the sprite table (all decoded as
    Image), then the 47 lists."""
    out = struct.pack(">h", len(triggers))
    for tid, uses, entries in triggers:
        out += struct.pack(">hhh", tid, uses, len(entries))
        out += b"".join(struct.pack(">hhb", *e) for e in entries)
    out += struct.pack(">hh", 0, 1) + struct.pack(">hhbhhbh?hhh", 1, 0, 1, 56, 287, 4, 0, True, 1, 2, 0)
    out += struct.pack(">h?", 0, False)
    sprites = sorted(set(a[1] for a in actors if a[1]))
    out += struct.pack(">h%dhh" % len(sprites), len(sprites), *(sprites + [len(sprites)]))
    out += struct.pack(">%d?" % len(sprites), *[True] * len(sprites))
    for i in range(len(LISTS)):
        recs = [a[2] for a in actors if a[0] == i]
        out += struct.pack(">h", len(recs)) + b"".join(recs)
    return out


def cache(scripts, commands):
    """Game.readScriptSequences (id, command ids) then readCommands (int id, type, int args). Script
    ids differ between stages: Game.reset keeps the sequences of the stages before."""
    out = struct.pack(">h", len(scripts))
    for sid, ids in scripts:
        out += struct.pack(">hh%dh" % len(ids), sid, len(ids), *ids)
    out += struct.pack(">h", len(commands))
    for cid, kind, args in commands:
        out += struct.pack(">ihh%di" % len(args), cid, kind, len(args), *args)
    return out


def dialogs(entries):
    """ChoiceDialog.loadData: entry i has id i + 1; name, text count, name frame, kind, enabled, texts."""
    out = struct.pack(">h", len(entries))
    for i, (name, frame, kind, texts) in enumerate(entries):
        out += struct.pack(">h", i + 1) + utf(name) + struct.pack(">hbb?", len(texts), frame, kind, True)
        out += b"".join(utf(t) for t in texts)
    return out


def gdf(s, dialog, hero=None, pickups=(), w=1, slot=0, units=b""):
    """GameController.loadLevelFile: tile sheet and map, rows (ignored), camera margins, no saved
    state, dialog, scene and cache names, no camera spawn target, the placed units (a count first),
    the bosses (one record in slot 0 hero, 1 cannon, 2 turret or 3 guard), boss art ids (the
    slot's art: hero 1, cannon 2, turret and guard 3), the player record (door 1, skill flags)
    and the pickups."""
    key = "m%d_%d" % (w, s)
    out = utf("w%d.png" % w) + utf(key + ".map") + struct.pack(">hhhhh?", 0, 0, 100, 160, 100, False)
    out += opt(dialog and key + ".dlg") + opt(key + ".scn") + opt(key + ".cmd") + struct.pack(">?", False)
    out += units or struct.pack(">h", 0)
    out += b"".join(struct.pack(">?", hero is not None and i == slot) + ((hero or b"") if i == slot else b"") for i in range(4))
    out += struct.pack(">hh", 1, min(slot + 1, 3)) if hero else struct.pack(">h", 0)
    out += struct.pack(">?b10?", True, 1, *[False] * 10)
    return out + struct.pack(">h", len(pickups)) + b"".join(struct.pack(">hihhhhh", *p) for p in pickups)


def write_levels():
    put("/r5", "w1.png", png(64, 16, (90, 140, 60)))
    coin = lambda pid, x: (pid, 1, x, 17, 4, 0, 0)        # pickup: id, prop id, tile, facing, dialog, trigger
    wait, flag = lambda cid, n: (cid, 9, [n]), lambda cid, n: (cid, 36, [n])   # script commands

    # 1-1: story script with the tutorial card, speech and two-choice dialogs, pickups, a wave of the
    # three world-1 enemies, a switch opening a gate, a ladder up to a checkpoint, exit to 1-2.
    # Placed props need art (Pickup.enter reads its view): coins, the weapon shiTou (2), guoShi (8,
    # health), qianLiYao (13, power) and the revive item nvShenJuanGu (16) lie here.
    put("/r5", "m1_1.gdf", gdf(1, True, pickups=[
        coin(1, 10), coin(2, 11), coin(3, 12), (4, 2, 30, 17, 4, 0, 0), (5, 8, 31, 17, 4, 0, 0),
        (6, 13, 32, 17, 4, 0, 0), (7, 16, 33, 17, 4, 0, 0)]))
    put("/r5", "m1_1.map", tile_map(60, 20, [(0, 18, 59, 19, GROUND), (59, 0, 59, 17, GROUND),
                                             (36, 12, 45, 12, LEDGE)]))
    put("/r5", "m1_1.scn", scene(
        [(10, 1, [(51, 11, 0)]), (11, 1, [(23, 1, 1)]), (12, 1, [(8, 1, 1)]), (13, 1, [(23, 2, 1)]),
         (14, 1, [(52, 0, 0)]), (15, 1, [(51, 12, 0)])],
        [zone(1, 6, 14, 8, 17, 10), zone(2, 14, 14, 15, 17, 11), zone(3, 28, 14, 28, 17, 13),
         zone(4, 56, 14, 58, 17, 15),
         actor("dialog", 23, 1, 0, [(14, 17)], struct.pack(">h?bh?bh", 1, False, 0, 0, False, 0, 0)),
         actor("dialog", 23, 2, 0, [(28, 17)], struct.pack(">h?bh?bh", 2, True, 1, 14, True, 2, 0)),
         actor("gauge", 50, 1, 7, [(18, 17)], struct.pack(">hbhb", 1, 0, 0, 0)),
         # switch: BattleUnit.touchesSwitch tests the whole body, so it stands on the floor
         actor("toggler", 13, 1, 2, [(22, 18)], struct.pack(">?hhh", False, 0, 0, 12)),
         actor("cutscene", 8, 1, 1, [(25, 13), (25, 17)], struct.pack(">hhhh", 30, 4, 4, 0), start=1),
         # ladder: it passes the ledge, of flag 5, which stops only a fall (not a climb, nor mode 3 going
         # down a ladder), and ends a tile over the floor, so BattleUnit.dashForward steps off it there
         actor("ladder", 36, 1, 3, [(35, 11), (35, 16)]),
         actor("patrol", 16, 1, 4, [(40, 11)], struct.pack(">hhb", 40 * 16 + 8, 12 * 16 - 1, 4))]
        + exit_to(57, 1, 2)))
    # the story skip (GameController.startStageStory) goes on at step 44 of 1-1's story: the card
    put("/r5", "m1_1.cmd", cache([(11, [1] + [4] * 42 + [2]), (12, [3])],
                                 [wait(1, 20), flag(2, 3), flag(3, 2), wait(4, 1)]))
    put("/r13", "m1_1.dlg", dialogs([
        ("", 0, 3, ["欢迎来到众神盛宴！", "按5键攻击，按上键跳跃。"]),
        ("", 0, 1, ["要收下前面的宝物吗？"])]))

    # 1-2: a wave from the spawn tiles of factory 2, a moving platform, a teleport mover, exit to 1-3.
    put("/r5", "m1_2.gdf", gdf(2, False, pickups=[coin(1, 8), coin(2, 9), coin(3, 10)]))
    put("/r5", "m1_2.map", tile_map(50, 20, [(0, 18, 49, 19, GROUND), (49, 0, 49, 17, GROUND)]))
    put("/r5", "m1_2.scn", scene([(10, 1, [(51, 21, 0)])], [
        actor("gauge", 50, 1, 7, [(14, 17)], struct.pack(">hbhb", 2, 0, 0, 0)),
        actor("door", 2, 1, 5, [(20, 15), (26, 15)], struct.pack(">hh", 20, 2), backward=True),
        actor("teleport", 4, 1, 6, [(36, 12), (36, 16)], struct.pack(">hh", 20, 2), backward=True),
        zone(1, 46, 14, 48, 17, 10)] + exit_to(47, 1, 3)))
    put("/r5", "m1_2.cmd", cache([(21, [1])], [flag(1, 2)]))

    # 1-3: the world-1 boss (hero 1: bossType hero 1, boss1 art) between columns 2 and 27; on defeat
    # it drops package 2 and fires trigger 10 (save, record panel, then 2-5); a speech dialog first.
    hero = struct.pack(">hhhhhhhhhih", 1, 1, 22, 17, 3, 30, 2, 2, 27, 2, 10)
    put("/r5", "m1_3.gdf", gdf(3, True, hero=hero, pickups=[coin(1, 8)]))
    put("/r5", "m1_3.map", tile_map(30, 20, [(0, 18, 29, 19, GROUND), (29, 0, 29, 17, GROUND)]))
    put("/r5", "m1_3.scn", scene([(10, 1, [(51, 31, 0)]), (11, 1, [(23, 1, 1)])], [
        zone(1, 5, 14, 6, 17, 11),
        actor("dialog", 23, 1, 0, [(5, 17)], struct.pack(">h?bh?bh", 1, False, 0, 0, False, 0, 0)),
        actor("item", 14, 1, 0, [(28, 17)], struct.pack(">hhh", 2, 5, 1))]))
    put("/r5", "m1_3.cmd", cache([(31, [1, 2])], [wait(1, 30), flag(2, 2)]))
    put("/r13", "m1_3.dlg", dialogs([("", 1, 3, ["魔王的手下就在前面！"])]))

    # Worlds 2 to 4: each stage has a floor, a wall, door 1 and its exit: a zone at the far end whose
    # trigger 10 runs script 100 * w + 10 * s, which raises flag 2 (save, then the count screen
    # and the next stage), or flag 1 in 4-7 (the ending). On a boss stage the boss fires trigger 10
    # on defeat instead: cannon (2-4), guard (3-5), turret (4-5), with columns 2..27 and a soul
    # package (3, 4, 2). From half health the guard holds its idle, where it can't be hit: there,
    # while the player stands, it stops the player and fires trigger 2 (BossStageOne.checkIdle),
    # which runs the same script. EXTRA places what world 1 lacks.
    boss = {(2, 4): (1, struct.pack(">hhhhhhhhih", 1, 1, 22, 17, 3, 40, 2, 27, 3, 10)),
            (3, 5): (3, struct.pack(">hhhhhhhhih", 1, 1, 22, 17, 3, 40, 30, 20, 4, 10)),
            (4, 5): (2, struct.pack(">hhhhhhhhih", 1, 1, 22, 17, 3, 40, 30, 20, 2, 10))}
    for w, count in ((2, 5), (3, 6), (4, 7)):
        put("/r5", "w%d.png" % w, png(64, 16, (60 + 30 * w, 140, 60)))
        for s in range(1, count + 1):
            sid, slot, rec = 100 * w + 10 * s, *boss.get((w, s), (0, None))
            width = 30 if rec else 40
            put("/r5", "m%d_%d.gdf" % (w, s), gdf(s, False, rec, [coin(1, 8)], w, slot))
            put("/r5", "m%d_%d.map" % (w, s), tile_map(width, 20, [(0, 18, width - 1, 19, GROUND),
                                                                   (width - 1, 0, width - 1, 17, GROUND)]))
            put("/r5", "m%d_%d.scn" % (w, s), scene([(t, 1, [(51, sid, 0)]) for t in ((10, 2) if slot == 3 else (10,))],
                                                    ([] if rec else [zone(1, width - 4, 14, width - 2, 17, 10)])
                                                    + EXTRA.get((w, s), [])))
            put("/r5", "m%d_%d.cmd" % (w, s), cache([(sid, [1, 2])], [wait(1, 20), flag(2, 1 if (w, s) == (4, 7) else 2)]))


# What worlds 2 to 4 add, by stage: (list, type, fields after the base record) at tile points. The
# goddess group (enemy factory 3) through a gauge; a bridge; a flood (fills the rows over its cell
# while shown); a cannon (step angles 0, 45, 90 from 45); a gate; a switch; a lever; a timer;
# a mover; a patrolling scene enemy; and the plain drawn kinds.
P = struct.pack
EXTRA = {(2, 1): [actor("back", 19, 1, 9, [(10, 16), (16, 16)]), actor("flood", 34, 1, 10, [(24, 17)]),
                  actor("idle", 17, 1, 11, [(6, 17)]), actor("prop", 20, 1, 11, [(8, 17)])],
         (2, 2): [actor("menuPanel", 32, 1, 12, [(12, 17)], P(">bh3hhhh", 1, 3, 0, 45, 90, 45, 0, 90)),
                  actor("door", 3, 1, 13, [(20, 17)], P(">hh?h", 0, -3, False, 0)),
                  actor("switch", 33, 1, 2, [(24, 20)], P(">bh", 1, 0))],
         (2, 3): [actor("lever", 47, 1, 14, [(10, 17)], P(">hh", 0, 0)),
                  actor("timer", 9, 1, 15, [(16, 17)], P(">?i", True, 30)),
                  actor("mover", 35, 1, 16, [(22, 15), (28, 15)], P(">bh?", 4, 2, False))],
         (3, 1): [actor("gauge", 50, 1, 7, [(14, 17)], P(">hbhb", 3, 0, 0, 0)),
                  actor("enemy", 39, 1, 17, [(20, 17), (28, 17)], P(">bihb?h", 0, 0, 0, 1, True, 2))],
         (3, 2): [actor("door", 1, 2, 18, [(6, 17)]), actor("grid", 24, 1, 18, [(10, 17)]),
                  actor("shop", 27, 1, 18, [(14, 17)]), actor("paired", 37, 1, 18, [(18, 17)]),
                  actor("messageActor", 38, 1, 18, [(22, 17)])],
         (3, 3): [actor("teleport", 18, 2, 19, [(8, 17)]), actor("teleport", 5, 3, 19, [(10, 17)]),
                  actor("cutscene", 6, 1, 19, [(14, 15), (20, 15)], P(">hhhh", 20, 0, 0, 0)),
                  actor("selector", 28, 1, 19, [(24, 17), (26, 17)], P(">?", False)),
                  actor("guard", 29, 1, 19, [(28, 17)]), actor("actionPanel", 22, 1, 19, [(30, 17)])],
         (3, 4): [actor("timerTask", 31, 1, 20, [(8, 17)], P(">hhhh", 9, 1, 9, 1)),
                  actor("chase", 43, 1, 20, [(12, 17), (14, 17)], P(">hhh", 0, 0, 0)),
                  actor("step", 44, 1, 20, [(16, 17)], P(">hh", 0, 0)),
                  actor("wait", 46, 1, 20, [(20, 17)], P(">hhhh", 0, 1, 0, 0)),
                  actor("doorTrigger", 48, 1, 20, [(24, 17)], P(">hhhh", 0, 0, 0, 0)),
                  actor("message", 49, 1, 20, [(28, 17)])],
         (4, 1): [actor("countdown", 42, 1, 0, [(8, 10), (12, 10), (12, 14), (8, 14)], P(">i", 0x336699)),
                  actor("scroll", 45, 1, 20, [(0, 0)], P(">6h3?hh", 1, 1, 1, 0, 0, 0, False, False, False, 0, 0)),
                  actor("layer", 40, 1, 20, [(10, 17)], P(">?", False))]}


if __name__ == "__main__":
    write_art()
    write_tables()
    write_levels()
