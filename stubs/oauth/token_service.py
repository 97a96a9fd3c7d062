#!/usr/bin/env python3
"""Stand-in for the OAuth2 token service (a sign-in service, not rebuilt) that
oauth/controller/OauthController posts its grant forms to (setting security.oauth2.access_token_url).

POST /oauth/token with a form: client_id, client_secret, grant_type and the grant's fields
(password: username + password; sms_code: mobile + smscode). It checks the client pair against the
ones it is started with and that the grant's fields are present, and answers in the program's own
result shape {code, success, message, result}; a granted form gets a fresh random bearer token.
It verifies no user password and no SMS code: that is the real token service's business.

Start:  python3 stubs/oauth/token_service.py [--port 9011] [--clients cloud-web:cloud-web-secret,cloud-app:cloud-app-secret]
"""
import argparse
import json
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

GRANT_FIELDS = {"password": ("username", "password"), "sms_code": ("mobile", "smscode")}


def answer(success, message, result=None, code=0):
    return {"code": code, "success": success, "message": message, "result": result}


def grant(form, clients):
    if clients.get(form.get("client_id")) != form.get("client_secret"):
        return answer(False, "invalid_client", code=40001)
    fields = GRANT_FIELDS.get(form.get("grant_type"))
    if fields is None:
        return answer(False, "unsupported_grant_type", code=40001)
    if not all(form.get(f) for f in fields):
        return answer(False, "invalid_grant", code=40001)
    token = {"access_token": secrets.token_hex(16), "token_type": "bearer",
             "refresh_token": secrets.token_hex(16), "expires_in": 7200}
    return answer(True, "登录成功", token)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=9011)
    parser.add_argument("--clients", default="cloud-web:cloud-web-secret,cloud-app:cloud-app-secret")
    args = parser.parse_args()
    clients = dict(pair.split(":", 1) for pair in args.clients.split(","))

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            form = {k: v[0] for k, v in parse_qs(body).items()}
            res = grant(form, clients) if self.path.split("?")[0] == "/oauth/token" else answer(False, "not found", code=404)
            data = json.dumps(res, ensure_ascii=False).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "application/json;charset=UTF-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
