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

def write_art():
    pass


# ---- data tables (/r5) ----------------------------------------------------------------------

def write_tables():
    pass


# ---- levels -----------------------------------------------------------------------------------

def write_levels():
    pass


if __name__ == "__main__":
    write_art()
    write_tables()
    write_levels()
