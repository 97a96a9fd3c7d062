#!/usr/bin/env python3
"""Stand-in for Aliyun OSS and MinIO (an S3-compatible object store) for the file uploads
(common.utils.upload.AliOssUtil, MinioUtil, the old common.utils.AliOSSUtil).

A small in-memory object store: PUT/GET/HEAD/DELETE of buckets and objects, path-style
(/bucket/key) or virtual-host style (Host: bucket.host), the bucket queries the two SDKs send
(?location, ?bucketInfo, ?acl, list), object ACLs accepted (?acl, x-oss-object-acl). It checks no
signature. Objects are public, so the proxy URL http://127.0.0.1:PORT/<bucket>/<key> serves them.

Start:  python3 stubs/objectstore/objectstore.py [--port 9010] [--host 127.0.0.1]
The app points at it with upload.cloud.endpoint (http://127.0.0.1:9010), and upload.type
aliyun or minio selects the client.
"""
import argparse
import base64
import hashlib
import sys
import threading
import uuid
from datetime import datetime, timezone
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit, parse_qs
from xml.sax.saxutils import escape

BUCKETS = {}  # name -> {"created": datetime, "objects": {key: (bytes, content_type, etag, mtime)}}
LOCK = threading.Lock()


def iso(dt):
    return dt.strftime("%Y-%m-%dT%H:%M:%S.000Z")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "objectstore-stub"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.command, self.path))

    # ---- request parsing ----
    def target(self):
        parts = urlsplit(self.path)
        query = parse_qs(parts.query, keep_blank_values=True)
        path = unquote(parts.path)
        host = (self.headers.get("Host") or "").split(":")[0]
        base = self.server.server_address[0]
        if host and host not in (base, "localhost", "127.0.0.1") and "." in host and not host.replace(".", "").isdigit():
            bucket = host.split(".")[0]
            key = path.lstrip("/")
        else:
            seg = path.lstrip("/").split("/", 1)
            bucket = seg[0]
            key = seg[1] if len(seg) > 1 else ""
        return bucket, key, query

    def body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            data = b""
            while True:
                size = int(self.rfile.readline().strip().split(b";")[0], 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    break
                data += self.rfile.read(size)
                self.rfile.readline()
        else:
            data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if "aws-chunked" in (self.headers.get("Content-Encoding") or "") or \
                (self.headers.get("x-amz-content-sha256") or "").startswith("STREAMING-"):
            data = self.dechunk_aws(data)
        return data

    @staticmethod
    def dechunk_aws(data):
        out, i = b"", 0
        while i < len(data):
            j = data.index(b"\r\n", i)
            size = int(data[i:j].split(b";")[0], 16)
            if size == 0:
                break
            out += data[j + 2:j + 2 + size]
            i = j + 2 + size + 2
        return out

    # ---- responses ----
    def send(self, status, body=b"", ctype="application/xml", headers=None):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        rid = uuid.uuid4().hex.upper()
        self.send_header("x-oss-request-id", rid)
        self.send_header("x-amz-request-id", rid)
        self.send_header("Date", formatdate(usegmt=True))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if body or self.command != "HEAD":
            self.send_header("Content-Type", ctype)
        if "Content-Length" not in (headers or {}):
            self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def error(self, status, code, message, bucket="", key=""):
        xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
               '<BucketName>%s</BucketName><Key>%s</Key><RequestId>0</RequestId><HostId>127.0.0.1</HostId></Error>'
               % (code, escape(message), escape(bucket), escape(key)))
        headers = {"x-oss-ec": code, "x-oss-err": base64.b64encode(xml.encode()).decode()}
        self.send(status, xml, headers=headers)

    def owner(self):
        return "<Owner><ID>stub</ID><DisplayName>stub</DisplayName></Owner>"

    # ---- verbs ----
    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        bucket, key, query = self.target()
        if not bucket:
            items = "".join("<Bucket><Name>%s</Name><CreationDate>%s</CreationDate><Location>oss-stub</Location></Bucket>"
                            % (escape(n), iso(b["created"])) for n, b in BUCKETS.items())
            return self.send(200, '<?xml version="1.0" encoding="UTF-8"?>\n<ListAllMyBucketsResult>%s<Buckets>%s</Buckets>'
                                  '</ListAllMyBucketsResult>' % (self.owner(), items))
        with LOCK:
            b = BUCKETS.get(bucket)
        if b is None:
            return self.error(404, "NoSuchBucket", "The specified bucket does not exist.", bucket)
        if not key:
            if "location" in query:
                return self.send(200, '<?xml version="1.0" encoding="UTF-8"?>\n<LocationConstraint>us-east-1</LocationConstraint>')
            if "acl" in query:
                return self.send(200, '<?xml version="1.0" encoding="UTF-8"?>\n<AccessControlPolicy>%s<AccessControlList>'
                                      '<Grant>public-read</Grant></AccessControlList></AccessControlPolicy>' % self.owner())
            if "bucketInfo" in query:
                return self.send(200, '<?xml version="1.0" encoding="UTF-8"?>\n<BucketInfo><Bucket><CreationDate>%s</CreationDate>'
                                      '<ExtranetEndpoint>127.0.0.1</ExtranetEndpoint><IntranetEndpoint>127.0.0.1</IntranetEndpoint>'
                                      '<Location>oss-stub</Location><Name>%s</Name>%s<AccessControlList><Grant>public-read</Grant>'
                                      '</AccessControlList><StorageClass>Standard</StorageClass></Bucket></BucketInfo>'
                                 % (iso(b["created"]), escape(bucket), self.owner()))
            prefix = (query.get("prefix") or [""])[0]
            items = "".join("<Contents><Key>%s</Key><LastModified>%s</LastModified><ETag>\"%s\"</ETag><Size>%d</Size>"
                            "<StorageClass>STANDARD</StorageClass></Contents>" % (escape(k), iso(o[3]), o[2], len(o[0]))
                            for k, o in sorted(b["objects"].items()) if k.startswith(prefix))
            return self.send(200, '<?xml version="1.0" encoding="UTF-8"?>\n<ListBucketResult><Name>%s</Name><Prefix>%s</Prefix>'
                                  '<MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>%s</ListBucketResult>'
                             % (escape(bucket), escape(prefix), items))
        o = b["objects"].get(key)
        if o is None:
            return self.error(404, "NoSuchKey", "The specified key does not exist.", bucket, key)
        if "acl" in query:
            return self.send(200, '<?xml version="1.0" encoding="UTF-8"?>\n<AccessControlPolicy>%s<AccessControlList>'
                                  '<Grant>public-read</Grant></AccessControlList></AccessControlPolicy>' % self.owner())
        data, ctype, etag, mtime = o
        headers = {"ETag": '"%s"' % etag, "Last-Modified": formatdate(mtime.timestamp(), usegmt=True),
                   "Accept-Ranges": "bytes", "x-oss-object-type": "Normal", "x-oss-storage-class": "Standard"}
        if self.command == "HEAD":
            headers["Content-Length"] = str(len(data))
            self.send_response(200)
            for k, v in headers.items():
                self.send_header(k, v)
            self.send_header("Content-Type", ctype)
            self.send_header("x-oss-request-id", uuid.uuid4().hex.upper())
            self.end_headers()
            return
        self.send(200, data, ctype=ctype, headers=headers)

    def do_PUT(self):
        bucket, key, query = self.target()
        data = self.body()
        with LOCK:
            b = BUCKETS.get(bucket)
            if not key:
                if b is None:
                    BUCKETS[bucket] = {"created": datetime.now(timezone.utc), "objects": {}}
                return self.send(200, headers={"Location": "/" + bucket})
            if b is None:
                return self.error(404, "NoSuchBucket", "The specified bucket does not exist.", bucket)
            if "acl" in query:
                if key not in b["objects"]:
                    return self.error(404, "NoSuchKey", "The specified key does not exist.", bucket, key)
                return self.send(200)
            etag = hashlib.md5(data).hexdigest()
            ctype = self.headers.get("Content-Type") or "application/octet-stream"
            b["objects"][key] = (data, ctype, etag, datetime.now(timezone.utc))
        self.send(200, headers={"ETag": '"%s"' % etag})

    def do_POST(self):
        self.body()
        self.error(501, "NotImplemented", "Not supported by the stand-in.")

    def do_DELETE(self):
        bucket, key, query = self.target()
        with LOCK:
            b = BUCKETS.get(bucket)
            if b is None:
                return self.error(404, "NoSuchBucket", "The specified bucket does not exist.", bucket)
            if not key:
                if b["objects"]:
                    return self.error(409, "BucketNotEmpty", "The bucket you tried to delete is not empty.", bucket)
                del BUCKETS[bucket]
            else:
                b["objects"].pop(key, None)
        self.send(204)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=9010)
    args = parser.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    sys.stderr.write("objectstore stand-in on http://%s:%d\n" % (args.host, args.port))
    server.serve_forever()


if __name__ == "__main__":
    main()
