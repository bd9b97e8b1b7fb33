#!/usr/bin/env python3
"""Turn the flat list of aar-list.txt (group:artifact:version:packaging)
into the generated parts of android-libs/pom.xml:
  --items   <artifactItem>s for maven-dependency-plugin:copy (each AAR -> ${aar.files}/<group>_<artifact>.aar)
  --unzips  Ant <unzip>s for maven-antrun-plugin (each AAR -> ${aar.dir}/<group>_<artifact>/)
  --jars    <dependency>s for the plain jars
(dependency:unpack can't open AARs: "No such archiver: 'aar'"; Ant's unzip can.)"""
import sys
mode, path = sys.argv[1], sys.argv[2]
skip = ("org.jetbrains.kotlin:kotlin-stdlib-",)  # aligned in dependencyManagement instead
for line in open(path):
    line = line.strip()
    if not line or line.startswith("#"): continue
    g, a, v, p = line.split(":")
    if any(f"{g}:{a}".startswith(s) for s in skip): continue
    d = f"{g}_{a}"
    if p == "aar" and mode == "--items":
        print(f"<artifactItem><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>aar</type><destFileName>{d}.aar</destFileName></artifactItem>")
    elif p == "aar" and mode == "--unzips":
        print(f'<unzip src="${{aar.files}}/{d}.aar" dest="${{aar.dir}}/{d}"/>')
    elif p != "aar" and mode == "--jars":
        print(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
              "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
