#!/usr/bin/env python3
# Stands in for the app's outside servers: the JSON API of lib.comm.Common (/app/...), the more-apps page
# (/p/applist.html), the terms page (/terms-of-service), the YouTube Data API v3 search (/youtube/v3/search)
# and the framed TCP search server.
"""Usage: python3 stubs/server.py [--port 8080] [--tcp-port 8000]. State lives in memory, loaded from data.json."""
import argparse, html, json, re, signal, socketserver, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

DATA = json.loads((Path(__file__).parent / "data.json").read_text("utf-8"))
MEMBERS = {m["id"]: m["name"] for m in DATA["members"]}
USERS = {u["user_key"]: dict(u, photo=None) for u in DATA["users"]}
POSTS = {}      # index -> post, in the order written
REPORTS = []
KEYS = {"user": 0, "post": 0, "comment": 0}
LOCK = threading.Lock()
PAGE = 10
BASE = "http://127.0.0.1:8080"  # this server's own address, for the pictures it serves
TERMS = ('<!DOCTYPE html>\n<html><head><meta charset="utf-8"><title>Terms of service</title></head><body>\n'
    '<h1>Terms of service</h1>\n<p>Posts, comments and profiles that you write are shown to every user of the app.</p>\n'
    '<p>Do not post what is abusive or what you have no right to share. Posts can be reported and removed,'
    ' and users can block each other.</p>\n<p>Withdrawing in the settings ends your account.</p>\n</body></html>\n')


def next_key(kind, used=()):
    KEYS[kind] += 1
    while KEYS[kind] in used:
        KEYS[kind] += 1
    return KEYS[kind]


def thumb(video_id):
    return "%s/img/%s.png" % (BASE, video_id)


def png(name):
    """A plain 32x32 picture in one colour taken from the name, standing in for a thumbnail or icon."""
    rgb = bytes(64 + b % 160 for b in zlib.crc32(name.encode()).to_bytes(4, "big")[:3])
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + rgb * 32 for _ in range(32))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 32, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b"")


def search(word):
    """Catalogue videos whose title, channel or description holds the word, ignoring case."""
    w = (word or "").lower()
    return [v for v in DATA["videos"] if any(w in v[k].lower() for k in ("title", "channel", "description"))]


def by_ad_id(ad_id):
    return next((u for u in USERS.values() if u["ad_id"] == ad_id), None)


def author(p):
    return USERS.get(p["user_key"], p)["name"]


def posts_below(cursor, keep):
    """A page of posts newest first, with index below the cursor (0: from the newest)."""
    return [p for p in reversed(POSTS.values()) if (not cursor or p["index"] < cursor) and keep(p)][:PAGE]


def do_login(req, pic):
    u = by_ad_id(req.get("ad_id"))
    if u and u["status"] == 0:
        return {"result": 210, "status": 0, "user_key": u["user_key"], "name": u["name"], "about": u["about"]}
    return {"result": 310, "status": u["status"] if u else 0}


def do_join(req, pic):
    u = by_ad_id(req["ad_id"])
    if u:
        return {"result": 310, "status": u["status"], "user_key": u["user_key"]}
    key = next_key("user", USERS)
    USERS[key] = {"user_key": key, "ad_id": req["ad_id"], "status": 0, "name": req["name"], "about": req["about"], "photo": pic}
    return {"result": 210, "status": 0, "user_key": key}


def update_user(req, pic):
    u = USERS.get(req.get("user_key"))
    if not u or u["ad_id"] != req.get("ad_id"):
        return {"result": 310}
    u.update((k, req[k]) for k in ("name", "about") if k in req)
    if pic:
        u["photo"] = pic
    return {"result": 210}


def chart(req, pic):
    videos = {v["id"]: v for v in DATA["videos"]}
    return {"result": 200, "array": [{"rank": i + 1, "title": videos[k]["title"], "name": videos[k]["channel"], "video_id": k,
        "url": thumb(k)} for i, k in enumerate(DATA["chart"])]}


def user_data(req, pic):
    u = USERS.get(req.get("user_key"))
    if not u:
        return {"result": 310}
    return {"result": 200, "user_key": u["user_key"], "name": u["name"], "about": u["about"]}


def board_list(req, pic):
    m = req.get("member_id")
    rows = posts_below(req.get("index", 0), lambda p: m is None or p["member_id"] == m)
    return {"result": 200, "array": [{"index": p["index"], "user_key": p["user_key"], "member_name": MEMBERS.get(p["member_id"], ""),
        "name": author(p), "time": p["time"], "text": p["text"], "cnt": len(p["comments"])} for p in rows]}


def user_board_list(req, pic):
    rows = posts_below(req.get("msg_key", 0), lambda p: p["user_key"] == req.get("user_key"))
    return {"result": 200, "array": [{"msg_key": p["index"], "from_key": p["user_key"], "from_name": author(p), "msg_time": p["time"],
        "msg_body": p["text"], "cnt": len(p["comments"])} for p in rows]}


def comment_list(req, pic):
    p = POSTS.get(req.get("index"))
    return {"result": 200, "array": p["comments"] if p else []}


def write_board(req, pic):
    u = USERS.get(req.get("user_key"))
    if not u:
        return {"result": 310}
    key = next_key("post")
    POSTS[key] = {"index": key, "user_key": u["user_key"], "name": u["name"], "member_id": req.get("member_id"),
        "time": time.strftime("%Y-%m-%d %H:%M:%S"), "text": req["text"], "comments": []}
    return {"result": 200}


def write_comment(req, pic):
    p = POSTS.get(req.get("index"))
    if not p or req.get("user_key") not in USERS:
        return {"result": 310}
    p["comments"].append({"index": next_key("comment"), "user_key": req["user_key"], "name": req["name"],
        "time": time.strftime("%Y-%m-%d %H:%M:%S"), "text": req["text"]})
    return {"result": 200}


def report(req, pic):
    REPORTS.append({"type": req.get("type"), "index": req.get("index")})
    return {"result": 200}


def withdraw(req, pic):
    return {"result": 210 if USERS.pop(req.get("user_key"), None) else 310}


API = {"doLogin": do_login, "doJoinFile": do_join, "updateProfile": update_user, "updatePhoto": update_user,
    "updateProfileFile": update_user, "getChartList": chart, "getUserData": user_data, "getBoardList": board_list,
    "getUserBoardList": user_board_list, "getCommentList": comment_list, "doWriteBoard": write_board,
    "doWriteComment": write_comment, "doReport": report, "doWithdraw": withdraw,
    "getVersion": lambda req, pic: {"result": 200, "version": DATA["version"]}}


def multipart(body, content_type):
    """Parts of a multipart/form-data body by name, each (bytes, content type or None)."""
    sep = b"--" + re.search(r'boundary="?([^";]+)', content_type).group(1).encode()
    parts = {}
    for chunk in body.split(sep)[1:-1]:
        head, _, data = chunk[2:-2].partition(b"\r\n\r\n")
        ctype = re.search(rb"(?i)content-type:\s*([^\s;]+)", head)
        parts[re.search(rb'\bname="([^"]*)"', head).group(1).decode()] = (data, ctype and ctype.group(1).decode())
    return parts


def youtube(q):
    """One page of search.list: maxResults items from the offset that the pageToken "p<offset>" holds."""
    if "key" not in q:
        msg = "The request is missing a valid API key."
        return 400, {"error": {"code": 400, "message": msg, "errors": [{"message": msg, "domain": "global", "reason": "badRequest"}]}}
    found = search(q.get("q", [""])[0])
    size, start = int(q.get("maxResults", ["5"])[0]), int(q.get("pageToken", ["p0"])[0][1:])
    reply = {"kind": "youtube#searchListResponse", "pageInfo": {"totalResults": len(found), "resultsPerPage": size},
        "items": [{"kind": "youtube#searchResult", "id": {"kind": "youtube#video", "videoId": v["id"]},
            "snippet": {"publishedAt": v["date"] + "T00:00:00.000Z", "title": v["title"], "description": v["description"],
                "channelTitle": v["channel"], "thumbnails": {"default": {"url": thumb(v["id"])}}}} for v in found[start:start + size]]}
    if start + size < len(found):
        reply["nextPageToken"] = "p%d" % (start + size)
    return 200, reply


def applist():
    rows = "".join('<li><div class="img_icon"><img src="%s"></div><div class="name_kor">%s</div><div class="android">%s</div></li>\n'
        % (html.escape(BASE + a["icon"]), html.escape(a["name"]), html.escape(a["android"])) for a in DATA["apps"])
    return '<!DOCTYPE html>\n<html><head><meta charset="utf-8"><title>More apps</title></head><body><ul>\n%s</ul></body></html>\n' % rows


class Http(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def reply(self, code, body, ctype="application/json; charset=utf-8"):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        ctype, pic = self.headers.get("Content-Type", ""), None
        if ctype.startswith("multipart/form-data"):
            parts = multipart(body, ctype)
            req = json.loads(parts["json"][0])
            data, ptype = parts.get("file", (b"", None))
            pic = (data, ptype if (ptype or "").startswith("image/") else "image/png") if data else None
        else:
            req = json.loads(body or b"{}")
        fn = API.get(self.path[len("/app/"):]) if self.path.startswith("/app/") else None
        if not fn:
            return self.reply(404, {"error": "not found"})
        with LOCK:
            answer = fn(req, pic)
        self.reply(200, answer)

    def do_GET(self):
        url = urlsplit(self.path)
        photo = re.fullmatch(r"/app/photo/(\d+)", url.path)
        if photo:
            with LOCK:
                pic = USERS.get(int(photo.group(1)), {}).get("photo")
            if pic:
                return self.reply(200, *pic)
        elif url.path.startswith("/img/"):
            return self.reply(200, png(url.path[5:]), "image/png")
        elif url.path == "/p/applist.html":
            return self.reply(200, applist().encode(), "text/html; charset=utf-8")
        elif url.path == "/terms-of-service":
            return self.reply(200, TERMS.encode(), "text/html; charset=utf-8")
        elif url.path == "/youtube/v3/search":
            return self.reply(*youtube(parse_qs(url.query)))
        self.reply(404, {"error": "not found"})


class Tcp(socketserver.BaseRequestHandler):
    """Frames of a 4-byte big-endian length and UTF-8 JSON. Type 100 starts a search, 300 asks for its next page."""
    def handle(self):
        f, word, found, at = self.request.makefile("rb"), None, [], 0
        while len(head := f.read(4)) == 4:
            req = json.loads(f.read(struct.unpack(">I", head)[0]))
            if req.get("type") == 100 or req.get("search") != word:
                word, found, at = req.get("search"), search(req.get("search")), 0
            rows, at = found[at:at + PAGE], at + PAGE
            if req.get("type") != 100 and not rows:
                answer = {"type": 200}
            else:
                answer = {"type": req.get("type"), "array": [{"title": v["title"], "url": thumb(v["id"]), "name": v["channel"],
                    "video_id": v["id"]} for v in rows]}
            data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
            self.request.sendall(struct.pack(">I", len(data)) + data)


class TcpServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = daemon_threads = True


def main():
    ap = argparse.ArgumentParser(description=__doc__)
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--tcp-port", type=int, default=8000)
    args = ap.parse_args()
    global BASE
    BASE = "http://127.0.0.1:%d" % args.port
    servers = [ThreadingHTTPServer(("127.0.0.1", args.port), Http), TcpServer(("127.0.0.1", args.tcp_port), Tcp)]
    # The threads started below inherit the block, so only the main thread's sigwait takes the signal.
    signal.pthread_sigmask(signal.SIG_BLOCK, {signal.SIGTERM, signal.SIGINT})
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("stub server ready: HTTP http://127.0.0.1:%d/ TCP 127.0.0.1:%d" % (args.port, args.tcp_port), flush=True)
    signal.sigwait({signal.SIGTERM, signal.SIGINT})
    for s in servers:
        s.shutdown()
        s.server_close()


if __name__ == "__main__":
    main()
