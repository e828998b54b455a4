#!/usr/bin/env bash
# Builds, tests and starts the plug-in against Eclipse 4.26 from Debian's packages.
#   ./eclipse.sh install            apt-get installs Eclipse 4.26, Xvfb and the tools (as root)
#   ./eclipse.sh test               builds the plug-in and runs its tests in a workbench
#   ./eclipse.sh start [WORKSPACE]  starts the Eclipse IDE with the freshly built plug-in on $DISPLAY
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$(pwd)

PACKAGES="libeclipse-jdt-ui-java libeclipse-ui-ide-application-java libequinox-launcher-java
 libeclipse-jdt-junit-core-java libeclipse-jdt-junit4-runtime-java libeclipse-jdt-debug-ui-java
 libeclipse-ui-navigator-resources-java libeclipse-emf-ecore-change-java libeclipse-e4-ui-swt-gtk-java
 libequinox-event-java libfelix-scr-java libbatik-java libsac-java libjna-java libjna-platform-java
 libcommons-jxpath-java libservlet-api-java libicu4j-java libatinject-jsr330-api-java
 libgeronimo-annotation-1.3-spec-java libxz-java junit4 libhamcrest-java libgtk-3-0 xvfb xauth x11-utils xdotool imagemagick maven unzip"
# OSGi bundles that Debian keeps in /usr/share/java instead of /usr/lib/eclipse/plugins
SHARED_JARS="org.apache.felix.scr batik-css batik-util batik-gui-util batik-i18n sac jna jna-platform
 commons-jxpath servlet-api icu4j atinject-jsr330-api geronimo-annotation-1.3-spec xz hamcrest"
# Debian bundles left out: broken (jdt.debug comes from Maven Central) or unresolvable and unused
SKIPPED='^org\.eclipse\.(jdt\.debug|osgi\.services|equinox\.console)_'

case "$(uname -m)" in aarch64|arm64) ARCH=aarch64 ;; *) ARCH=x86_64 ;; esac

install() {
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q $PACKAGES
}

# Links Debian's Eclipse bundles into .platform, the target platform's Directory location.
platform() {
	[ -d /usr/lib/eclipse/plugins ] || install
	rm -rf .platform && mkdir .platform
	for jar in /usr/lib/eclipse/plugins/*.jar; do
		basename "$jar" | grep -Eq "$SKIPPED" || ln -s "$(readlink -f "$jar")" ".platform/$(basename "$jar")"
	done
	for name in $SHARED_JARS; do
		ln -s "$(readlink -f "/usr/share/java/$name.jar")" ".platform/$name.jar"
	done
	# org.junit, which the JUnit wizard's bundles need: Debian's junit4.jar with its broken
	# Import-Package header (a version split by a space) written anew
	local junit
	junit=$(mktemp -d)
	unzip -q /usr/share/java/junit4.jar -d "$junit"
	sed -i '/^Import-Package:/,$d' "$junit/META-INF/MANIFEST.MF"
	echo 'Import-Package: org.hamcrest;version="1.3",org.hamcrest.core;version="1.3"' >> "$junit/META-INF/MANIFEST.MF"
	mv "$junit/META-INF/MANIFEST.MF" "$junit.mf"
	jar --create --file .platform/org.junit_4.13.2.jar --manifest "$junit.mf" -C "$junit" .
	rm -rf "$junit" "$junit.mf"
}

# Runs a command on $DISPLAY, or on a private Xvfb display when there is none.
with_display() {
	if [ -n "${DISPLAY:-}" ]; then "$@"; else xvfb-run -a -s "-screen 0 1280x1024x24" "$@"; fi
}

# The Maven Central bundles of the target file, as jar paths in the local Maven repository.
maven_bundles() {
	local repo=${MAVEN_REPOSITORY:-$HOME/.m2/repository}
	grep -o '<groupId>[^<]*</groupId><artifactId>[^<]*</artifactId><version>[^<]*</version>' eclipse-4.26.target \
		| sed -E 's#<groupId>([^<]*)</groupId><artifactId>([^<]*)</artifactId><version>([^<]*)</version>#\1 \2 \3#' \
		| grep -Ev '^org\.junit|^org\.opentest4j|^org\.apiguardian|gtk\.linux\.' \
		| while read -r group artifact version; do
			echo "$repo/${group//.//}/$artifact/$version/$artifact-$version.jar"
		done
	echo "$repo/org/eclipse/platform/org.eclipse.swt.gtk.linux.$ARCH/3.122.0/org.eclipse.swt.gtk.linux.$ARCH-3.122.0.jar"
}

start() {
	local workspace=${1:-$HOME/tddsupport-workspace}
	platform
	mvn -B -q -DskipTests package
	local config=$ROOT/target/eclipse-configuration
	rm -rf "$config" && mkdir -p "$config"
	local bundles="" start
	for jar in .platform/*.jar $(maven_bundles) dradabex.tddsupport.plugin/target/dradabex.tddsupport.plugin-*.jar; do
		case "$(basename "$jar")" in
			org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
			org.eclipse.equinox.common_*|org.apache.felix.scr*|org.eclipse.equinox.event_*) start="@2:start" ;;
			org.eclipse.core.runtime_*) start="@start" ;;
			*) start="" ;;
		esac
		bundles+="reference:file:$(readlink -f "$jar")$start,"
	done
	echo "org.eclipse.urischeme/skipAutoRegistration=true" > "$config/plugin_customization.ini"
	cat > "$config/config.ini" <<-INI
		osgi.framework=file:$(readlink -f /usr/lib/eclipse/plugins/org.eclipse.osgi_*.jar)
		osgi.bundles=${bundles%,}
		osgi.bundles.defaultStartLevel=4
		eclipse.application=org.eclipse.ui.ide.workbench
		eclipse.pluginCustomization=$config/plugin_customization.ini
	INI
	exec java -jar /usr/lib/eclipse/plugins/org.eclipse.equinox.launcher_*.jar -configuration "$config" \
		-data "$workspace" -clean -consoleLog -perspective org.eclipse.jdt.ui.JavaPerspective
}

case "${1:-}" in
	install) install ;;
	platform) platform ;;
	test) platform; with_display mvn -B verify ;;
	start) shift; start "$@" ;;
	*) sed -n '2,5p' "$0"; exit 2 ;;
esac
