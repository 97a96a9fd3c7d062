#!/usr/bin/env python3
"""Stand-in for guacd, the Apache Guacamole proxy daemon (remote-desktop/terminal proxy; not in
Debian 12), for the host tunnel devops.host.websocket.WebSocketTunnel.

It speaks the Guacamole protocol handshake as guacd does: reads "select" (protocol), answers
"args" (VERSION_1_5_0 plus the parameter names of that protocol), reads size/audio/video/image/
timezone/name up to "connect", answers "ready" with a connection id, then sends "sync" and echoes
every instruction it receives back to the sender, until "disconnect" or the peer closes. It opens
no connection to any target host. Each handshake line is printed to stdout.

Start:  python3 stubs/guacd/guacd.py [--port 4822] [--host 127.0.0.1]
The app points at it with devops.guacd.host / devops.guacd.port (127.0.0.1:4822).
"""
import argparse
import socketserver
import sys
import uuid

ARGS = {
    "ssh": ["hostname", "port", "username", "password"],
    "telnet": ["hostname", "port", "username", "password"],
    "rdp": ["hostname", "port", "username", "password", "ignore-cert"],
    "vnc": ["hostname", "port", "password"],
    "kubernetes": ["hostname", "port", "namespace", "pod", "container", "exec-command", "use-ssl",
                   "ignore-cert", "ca-cert", "client-cert", "client-key"],
}


def encode(*elements):
    return ",".join("%d.%s" % (len(e), e) for e in elements) + ";"


class Parser:
    """Reads whole instructions (LENGTH.VALUE,...;) from a socket file; lengths count characters."""

    def __init__(self, rfile):
        self.rfile = rfile

    def read(self):
        elements, raw = [], []
        while True:
            digits = ""
            while True:
                c = self.rfile.read(1)
                if not c:
                    return None, None
                raw.append(c)
                if c == ".":
                    break
                digits += c
            value = self.rfile.read(int(digits))
            raw.append(value)
            elements.append(value)
            term = self.rfile.read(1)
            raw.append(term)
            if term == ";":
                return elements, "".join(raw)
            if term != ",":
                return None, None


class Handler(socketserver.StreamRequestHandler):
    def handle(self):
        rfile = self.connection.makefile("r", encoding="utf-8", newline="")
        wfile = self.connection.makefile("w", encoding="utf-8", newline="")
        parser = Parser(rfile)

        def send(text):
            wfile.write(text)
            wfile.flush()

        elements, _ = parser.read()
        if not elements or elements[0] != "select":
            return
        protocol = elements[1] if len(elements) > 1 else ""
        print("select", protocol, flush=True)
        names = ARGS.get(protocol)
        if names is None:
            send(encode("error", "Unsupported protocol", "256"))
            return
        send(encode("args", "VERSION_1_5_0", *names))
        while True:
            elements, _ = parser.read()
            if elements is None:
                return
            if elements[0] == "connect":
                values = dict(zip(names, elements[2:]))
                print("connect", " ".join("%s=%s" % (k, v) for k, v in values.items() if v), flush=True)
                break
            print(elements[0], ",".join(elements[1:]), flush=True)
        send(encode("ready", "$" + str(uuid.uuid4())))
        send(encode("sync", "0"))
        while True:
            elements, raw = parser.read()
            if elements is None or elements[0] == "disconnect":
                print("closed", flush=True)
                return
            send(raw)


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=4822)
    a = ap.parse_args()
    with Server((a.host, a.port), Handler) as server:
        print("guacd stand-in listening on %s:%d" % (a.host, a.port), flush=True)
        server.serve_forever()


if __name__ == "__main__":
    sys.exit(main())
