#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (what the Android Gradle plugin would do).

Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go to
target/classes (test-only AARs to target/test-classes), their res/ is compiled with Debian's aapt2 and
linked with the app's res, stubs/res and assets into target/resources.apk and R.java for the app and
every library package. The legacy support library (under the onboarder library) shares attrs and
layout names with AndroidX: its attrs that AndroidX also defines become plain references, and its
clashing layouts are renamed, with its R fields pointed at the renamed ones.
"""
import glob, os, re, shutil, subprocess, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
T = 'target'
WORK = T + '/aar-unpacked'
GEN = T + '/generated-sources/r'
LEGACY = '-25.3.1.aar'


def unpack(aar):
    out = os.path.join(WORK, os.path.basename(aar)[:-4])
    zipfile.ZipFile(aar).extractall(out)
    return out


def add_classes(lib, dest):
    for jar in [lib + '/classes.jar'] + glob.glob(lib + '/libs/*.jar'):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(dest)


def package(lib):
    return ET.parse(lib + '/AndroidManifest.xml').getroot().get('package')


def attrs_of(lib):
    return {a.get('name') for f in glob.glob(lib + '/res/values*/*.xml') for a in ET.parse(f).iter('attr')}


def patch_legacy(lib, androidx_attrs, renamed):
    for f in glob.glob(lib + '/res/values*/*.xml'):
        tree = ET.parse(f)
        root = tree.getroot()
        for parent in list(root.iter()):
            for a in list(parent.findall('attr')):
                if a.get('name') in androidx_attrs:
                    if parent is root:
                        root.remove(a)
                    else:
                        a.attrib.pop('format', None)
                        a[:] = []
        tree.write(f, encoding='utf-8', xml_declaration=True)
    for name in renamed:
        for f in glob.glob(lib + '/res/layout*/' + name + '.xml'):
            os.rename(f, os.path.join(os.path.dirname(f), 'legacy_' + name + '.xml'))
    for f in glob.glob(lib + '/res/*/*.xml'):
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'@layout/(\w+)', lambda m: '@layout/legacy_' + m.group(1) if m.group(1) in renamed else m.group(0), text)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)


def point_legacy_r(pkg, renamed):
    path = os.path.join(GEN, pkg.replace('.', '/'), 'R.java')
    text = open(path).read()
    ids = dict(re.findall(r'int (legacy_\w+)=(0x[0-9a-f]+);', text))
    for name in renamed:
        text = re.sub(r'(class layout \{.*?int ' + name + r'=)0x[0-9a-f]+;', lambda m: m.group(1) + ids['legacy_' + name] + ';', text, flags=re.S)
    open(path, 'w').write(text)


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    main_aars = sorted(glob.glob(T + '/aar/main/*.aar'), key=lambda a: not a.endswith(LEGACY))
    test_only = [a for a in glob.glob(T + '/aar/test/*.aar') if os.path.basename(a) not in map(os.path.basename, main_aars)]
    for aar in test_only:
        add_classes(unpack(aar), T + '/test-classes')
    libs = [unpack(a) for a in main_aars]
    for lib in libs:
        add_classes(lib, T + '/classes')
    legacy = [l for l, a in zip(libs, main_aars) if a.endswith(LEGACY)]
    androidx = [l for l in libs if l not in legacy]
    androidx_attrs = set().union(*map(attrs_of, androidx))
    androidx_layouts = {os.path.basename(f)[:-4] for l in androidx for f in glob.glob(l + '/res/layout*/*.xml')}
    legacy_layouts = {os.path.basename(f)[:-4] for l in legacy for f in glob.glob(l + '/res/layout*/*.xml')}
    renamed = androidx_layouts & legacy_layouts
    for lib in legacy:
        patch_legacy(lib, androidx_attrs, renamed)
    flats, packages = [], []
    for res in [l + '/res' for l in libs] + ['stubs/res', 'src/main/res']:
        if os.path.isdir(res) and os.listdir(res):
            flats.append(os.path.join(WORK, 'res%d.zip' % len(flats)))
            subprocess.run(['aapt2', 'compile', '--dir', res, '-o', flats[-1]], check=True)
            if res.startswith(WORK):
                packages.append(package(os.path.dirname(res)))
    packages.append('com.ramotion.circlemenu')
    cmd = ['aapt2', 'link', '-I', FRAMEWORK, '--manifest', 'src/main/AndroidManifest.xml', '--auto-add-overlay',
           '-A', 'src/main/assets', '--java', GEN, '--extra-packages', ':'.join(packages), '-o', T + '/resources.apk']
    for f in flats:
        cmd += ['-R', f]
    subprocess.run(cmd, check=True)
    for lib in legacy:
        if os.path.isdir(lib + '/res') and os.listdir(lib + '/res'):
            point_legacy_r(package(lib), renamed)
    os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
    with open(T + '/test-classes/com/android/tools/test_config.properties', 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.selmerex.smartsquares\n'
                % (os.path.abspath(T + '/resources.apk'), os.path.abspath('src/main/AndroidManifest.xml')))


main()
