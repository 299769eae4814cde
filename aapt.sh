# Unpacks each AAR's classes onto the class path and compiles all resources into R.java and target/app.ap_.
set -e; cd target; mkdir -p r; S=; P=
for a in $(find aar -name "*.aar" | sort); do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  [ "$(ls -A $d/res 2>/dev/null)" ] && S="$S -S $d/res" && P="$P:$(grep -o 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J r -F app.ap_
