# Stand-ins for the instrument (device) side, for running the app on a Linux machine.
# Usage (bash, from any directory):  source stubs/standins.sh
# Makes /mnt/tmp, /data/UserData, /system/bin/arping; puts stubs/bin (su, ps, screencap, screenrecord,
# input, arping) first on PATH; starts the stand-in SCPI server (scpi_server.py) on 127.0.0.1:$SCPI_PORT
# (default 5025) unless something already listens there. Exports PATH, SCPI_PORT, SCPI_SERVER_PID
# (empty if a server was already running). Logs go to ${STUB_LOG_DIR:-/tmp}.
_stub_dir="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export SCPI_PORT="${SCPI_PORT:-5025}"
_stub_log="${STUB_LOG_DIR:-/tmp}/scpi-server.log"
mkdir -p /mnt/tmp /data/UserData /system/bin && chmod 777 /mnt/tmp /data/UserData &&
  ln -sf "$_stub_dir/bin/arping" /system/bin/arping || echo "stand-ins: WARNING: could not create folders/links (root needed)" >&2
case ":$PATH:" in ":$_stub_dir/bin:"*) ;; *) export PATH="$_stub_dir/bin:$PATH" ;; esac
_stub_up() { (exec 3<>"/dev/tcp/127.0.0.1/$SCPI_PORT") 2>/dev/null; }
if _stub_up; then
  _stub_note="already running"; export SCPI_SERVER_PID="${SCPI_SERVER_PID:-}"
else
  mkdir -p "$(dirname "$_stub_log")"
  export SCPI_SERVER_PID="$(nohup python3 "$_stub_dir/scpi_server.py" "$SCPI_PORT" </dev/null >>"$_stub_log" 2>&1 & echo $!)"
  _stub_note="pid $SCPI_SERVER_PID"
  for _i in $(seq 100); do _stub_up && break; sleep 0.1; done
  _stub_up || echo "stand-ins: WARNING: SCPI server not answering on 127.0.0.1:$SCPI_PORT, see $_stub_log" >&2
fi
echo "stand-in SCPI server: 127.0.0.1:$SCPI_PORT ($_stub_note, log $_stub_log)"
echo "stand-in shell tools: $_stub_dir/bin first on PATH (su ps screencap screenrecord input arping)"
echo "stand-in /system/bin/arping -> $(readlink /system/bin/arping)"
echo "stand-in folders: /mnt/tmp /data/UserData"
unset _stub_dir _stub_log _stub_note _i; unset -f _stub_up
