#!/usr/bin/env python3
# Stand-in for the measuring instrument's SCPI server (TCP, line based).
# Usage: scpi_server.py [port]   (default 5025, or env SCPI_PORT); runs until killed.
import os, socket, socketserver, sys, threading

L = "SYST:COMM:LAN:"
cur = {"*IDN": "Acme Instruments,SG1000,SG1A000001,00.01.00",
       L + "MAC": "00-11-22-33-44-55", L + "IPAD": "127.0.0.1", L + "SMAS": "255.0.0.0",
       L + "GAT": "0.0.0.0", L + "DNS": "0.0.0.0", L + "DHCP": "1", L + "AUT": "0",
       L + "STAT": "0", L + "HOST": "instrument", L + "DOM": "local",
       "SYST:COMM:USB:INF": "usb0::0x0000::0x0001::SG1A000001::INSTR",
       "LXI:MDNS:STAT": "1", "LXI:MDNS:SNAM:DES": "instrument"}
STAGED = {L + k for k in ("IPAD", "SMAS", "GAT", "DNS", "DHCP", "AUT", "STAT", "HOST", "DOM")}
BOOL = {L + "DHCP", L + "AUT", L + "STAT", "LXI:MDNS:STAT"}
READONLY = {"*IDN", L + "MAC", "SYST:COMM:USB:INF"}
ALIAS = {"DOMAIN": "DOM", "SYSTEM": "SYST", "COMMUNICATE": "COMM"}
pending, lock, loglock = {}, threading.Lock(), threading.Lock()

def log(*a):
    with loglock:
        print(*a, flush=True)

def handle(cmd):
    """Return the answer line for one command, or None."""
    head, _, arg = cmd.strip().partition(" ")
    head = head.upper().lstrip(":")
    q = head.endswith("?")
    key = ":".join(ALIAS.get(p, p) for p in head.rstrip("?").split(":"))
    arg = arg.strip().strip('"')
    with lock:
        if q:
            return cur.get(key, '-113,"Undefined header"')
        if key == L + "APPL":
            cur.update(pending); pending.clear(); log("  LAN settings applied")
        elif key == "SYST:BEEP:IMM":
            log("  BEEP", arg or "1")
        elif key in cur and key not in READONLY:
            if key in BOOL:
                arg = {"ON": "1", "OFF": "0", "TRUE": "1", "FALSE": "0"}.get(arg.upper(), arg)
                if arg not in ("0", "1"):
                    log("  bad value ignored:", cmd); return None
            (pending if key in STAGED else cur)[key] = arg
        else:
            log("  ignored:", cmd)

class H(socketserver.StreamRequestHandler):
    def handle(self):
        log("connect", self.client_address)
        for raw in self.rfile:
            answers = []  # answers to ";"-chained queries share one line, as in SCPI
            for cmd in raw.decode(errors="replace").strip().split(";"):
                if cmd.strip():
                    log("<", cmd.strip())
                    ans = handle(cmd)
                    if ans is not None:
                        answers.append(ans)
            if answers:
                log(">", ";".join(answers))
                self.wfile.write((";".join(answers) + "\n").encode()); self.wfile.flush()
        log("disconnect", self.client_address)

class S(socketserver.ThreadingTCPServer):
    allow_reuse_address = daemon_threads = True

if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("SCPI_PORT", 5025))
    with S(("127.0.0.1", port), H) as srv:
        log("SCPI stand-in listening on 127.0.0.1:%d" % port)
        srv.serve_forever()
